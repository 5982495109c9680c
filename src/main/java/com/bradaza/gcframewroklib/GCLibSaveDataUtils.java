/*
 * One static map from host name to that host's cookie list. It is null until first set, and the
 * setter replaces the whole reference rather than merging.
 */
package com.bradaza.gcframewroklib;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

/**
 * Keeps the latest cookies of HttpHelper's cookie jar, by host, for the process.
 */
public class GCLibSaveDataUtils {

    private static HashMap<String, List<Cookie>> saveCookieData;

    public static void setSaveCookieData(HashMap<String, List<Cookie>> cookies) {
        saveCookieData = cookies;
    }

    public static HashMap<String, List<Cookie>> getSaveCookieData() {
        return saveCookieData;
    }
}
