/*
 * A log tag for HTTP lines, for use with GCLogUtil's methods that take a tag.
 */
package com.bradaza.gcframework.config;

public class LogTag {

    public static final String HTTP = "GCHttp";
}
