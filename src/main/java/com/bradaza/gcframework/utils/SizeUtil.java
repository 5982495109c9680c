/*
 * Converts dp to pixels, adding 0.5 to round to nearest: 360 dp at density 2 gives 720.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;

public class SizeUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
