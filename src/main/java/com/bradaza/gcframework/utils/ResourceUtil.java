/*
 * Looks up resource ids in the app's own package, by name and type.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the library needs no generated R class.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when the package has no resource of that name and type, so a misnamed layout
        // or id gives 0 rather than throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
