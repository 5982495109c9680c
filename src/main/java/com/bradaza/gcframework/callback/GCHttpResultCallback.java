/*
 * HttpHelper gives the body on success and, per its tests, an ErrorUtil JSON error on failure.
 */
package com.bradaza.gcframework.callback;

public interface GCHttpResultCallback {

    void onSuccess(String data);

    void onFailed(String data);
}
