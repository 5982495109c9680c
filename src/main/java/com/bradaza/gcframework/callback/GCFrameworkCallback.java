/*
 * The three outcomes of a framework call; sdkLogout only ever calls onSuccess.
 */
package com.bradaza.gcframework.callback;

public interface GCFrameworkCallback {

    void onSuccess(String data);

    void onFailed(String data);

    void onCancel(String data);
}
