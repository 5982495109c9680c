package com;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the app's wrapper of privacy-sensitive system calls; it makes the calls directly.
 */
public class Stack {

    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }

    public static String systemGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
