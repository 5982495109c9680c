/*
 * Integer codes placed in the code field of ErrorUtil's JSON errors.
 */
package com.bradaza.gcframework.config;

/**
 * Error codes handed to callbacks and reports. They lie outside 100-599, so they never clash with
 * the raw HTTP statuses that callbacks also receive.
 */
public class ErrorCode {

    public static final int NETWORK_FAILED = 1001;
    public static final int INVALID_RESPONSE = 1002;
    public static final int EMPTY_RESPONSE = 1003;
    public static final int REPORT_EMPTY_RESPONSE = 1004;
    /**
     * Used as the code of a report about a bad status, while the failing call's own callback gets
     * the status number itself, as HttpHelperTest shows with 404.
     */
    public static final int HTTP_STATUS = 1005;
    public static final int EMPTY_URL = 1006;
    public static final int REPORT_ERROR = 1007;
}
