/*
 * Keys into MessageConfig. Several share names with ErrorCode constants, but only these strings,
 * not the numbers, index the map.
 */
package com.bradaza.gcframework.config;

public class MessageKey {

    public static final String LOGOUT_TIP = "logout_tip";
    public static final String NETWORK_FAILED = "network_failed";
    public static final String INVALID_RESPONSE = "invalid_response";
    public static final String EMPTY_RESPONSE = "empty_response";
    public static final String HTTP_STATUS = "http_status";
    public static final String EMPTY_URL = "empty_url";
}
