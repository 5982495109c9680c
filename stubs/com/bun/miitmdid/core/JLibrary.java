package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the OAID SDK's loader, a device service that is not served: there is nothing to load.
 */
public class JLibrary {

    /**
     * Does nothing, unlike the SDK's.
     */
    public static void InitEntry(Context context) {
    }
}
