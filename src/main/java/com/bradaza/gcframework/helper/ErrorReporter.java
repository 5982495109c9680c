/*
 * Turns an error into ErrorUtil's JSON, encodes it as UTF-8 and posts it asynchronously through
 * HttpHelper, using the URL and key held in GCGlobalConfig at the moment of the call.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.ErrorCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.ErrorUtil;

import java.nio.charset.StandardCharsets;

/**
 * Sends errors to the report URL set in GCGlobalConfig. Reports skip reporting, so a failed
 * report is never reported again; with no URL set, nothing is sent.
 */
class ErrorReporter {

    static void report(String message) {
        // Plain reports carry REPORT_ERROR as their code.
        reportWithCode(ErrorCode.REPORT_ERROR, message);
    }

    static void reportWithCode(int code, String message) {
        GCGlobalConfig config = GCGlobalConfig.getInstance();
        byte[] bytes = ErrorUtil.buildError(code, message).getBytes(StandardCharsets.UTF_8);
        // The callback ignores both outcomes, so a caller of report never learns whether the
        // report arrived, and the call returns before the post is done.
        HttpHelper.getInstance().postBytesAsync(config.getReportUrl(), bytes, config.getReportKey(), true, new GCHttpResultCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(String data) {
            }
        });
    }
}
