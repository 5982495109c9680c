/*
 * Logs any number of arguments as one line through Arrays.deepToString, so debug("sdkLogout", "x")
 * logs [sdkLogout, x] and nested arrays print their contents.
 */
package com.bradaza.gcframework.utils;

import android.util.Log;

import java.util.Arrays;

public class GCLogUtil {

    private static final String TAG = "GCFramework";

    public static void debug(Object... args) {
        Log.d(TAG, Arrays.deepToString(args));
    }

    public static void e(Object... args) {
        // Here the first argument is part of the message and not a tag; the line goes out under
        // GCFramework.
        e(TAG, args);
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, Arrays.deepToString(args));
    }

    public static void a(String tag, Object... args) {
        // ASSERT is Android's highest log priority.
        Log.println(Log.ASSERT, tag, Arrays.deepToString(args));
    }
}
