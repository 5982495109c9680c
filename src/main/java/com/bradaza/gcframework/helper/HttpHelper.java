/*
 * Wraps one shared OkHttp client for the SDK's HTTP calls: raw async GET and POST, blocking GET
 * and byte POST, and two async variants that retry failed connections and turn every outcome into
 * a GCHttpResultCallback call. The client keeps cookies per host in memory and pushes the whole
 * cookie map to GCLibSaveDataUtils on each save. The retrying variants count attempts in the
 * request tag. The tag starts at 0, and each failed attempt rebuilds the request with tag + 1
 * until maxRetries is reached, so one logical request makes at most three attempts. Response
 * bodies are checked with ResponseUtil.isValid, and postBytesAsync first decrypts them with the
 * caller's key. Failures are logged and, unless suppressed, sent to ErrorReporter.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.ErrorCode;
import com.bradaza.gcframework.config.LogTag;
import com.bradaza.gcframework.config.MessageConfig;
import com.bradaza.gcframework.config.MessageKey;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.utils.CipherUtil;
import com.bradaza.gcframework.utils.ErrorUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.ResponseUtil;
import com.bradaza.gcframewroklib.GCLibSaveDataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Created lazily by getInstance. The constructor is package-private, so other packages go
     * through getInstance.
     */
    private static HttpHelper instance = null;

    /**
     * Retry ceiling compared with the request tag. Tags 0, 1 and 2 give the first attempt plus two
     * retries, after which the callback gets NETWORK_FAILED.
     */
    private int maxRetries = 2;

    private OkHttpClient client;

    HttpHelper() {
        // Connect gives up after 5 s, and each write or read after 10 s. A timeout reaches the
        // async callbacks as onFailure and so counts toward the retries.
        client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    // Cookies are kept in memory only and keyed by host name, so cookies stored
                    // for one host are not sent to a different host, subdomains included.
                    HashMap<String, List<Cookie>> cookies = new HashMap<>();

                    @Override
                    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Merges the latest response's cookies into the host's list: a cookie
                        // with the same name, domain and path replaces the stored one. The full
                        // map is then handed to GCLibSaveDataUtils on every save.
                        List<Cookie> merged = new ArrayList<>();
                        // Calls loadForRequest from inside this synchronized method. The lock is
                        // the same object and reentrant, so this does not block.
                        for (Cookie stored : loadForRequest(url)) {
                            boolean replaced = false;
                            for (Cookie cookie : cookies) {
                                replaced |= cookie.name().equals(stored.name()) && cookie.domain().equals(stored.domain()) && cookie.path().equals(stored.path());
                            }
                            if (!replaced) merged.add(stored);
                        }
                        merged.addAll(cookies);
                        // The merged list replaces the host's entry, so older cookies the response
                        // did not touch are kept alongside the new ones.
                        this.cookies.put(url.host(), merged);
                        GCLibSaveDataUtils.setSaveCookieData(this.cookies);
                    }

                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = this.cookies.get(url.host());
                        // A host with no stored cookies gets a new empty list, never null.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();

        // Async calls beyond 10 to one host or 64 overall wait in the dispatcher queue until a
        // running call finishes; retries are enqueued the same way.
        client.dispatcher().setMaxRequestsPerHost(10);
        client.dispatcher().setMaxRequests(64);
    }

    public static HttpHelper getInstance() {
        // Every call takes the class lock before checking, so only one instance is built even when
        // first calls race; the inner block re-enters the same lock.
        synchronized (HttpHelper.class) {
            if (instance == null) {
                synchronized (HttpHelper.class) {
                    if (instance == null)
                        instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * No retry and no status handling: the caller's OkHttp callback sees the raw outcome on an
     * OkHttp worker thread.
     */
    public void getAsyncRaw(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(callback);
    }

    public void postAsyncRaw(String url, Callback callback) {
        // Sends a POST with a zero-length body and no content type.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(null, new byte[0]))
                .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread for up to the timeouts. The status code is not checked, so an
     * error page's body is returned like any other. An IOException is logged and reported and
     * yields the empty string, the same result as an empty body.
     */
    public String postBytes(String url, byte[] bytes) {

        MediaType octetStream = MediaType.parse("application/octet-stream; charset=utf-8");
        RequestBody requestBody = RequestBody.create(octetStream, bytes);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        String responseBody = "";
        try {
            Response response = call.execute();
            // string() reads the whole body into memory and closes it.
            responseBody = response.body().string();
        } catch (IOException e) {
            GCLogUtil.e(e);
            ErrorReporter.report(ErrorUtil.getStackTrace(e));
        }

        return responseBody;
    }

    /**
     * Same blocking pattern as postBytes, for a plain GET.
     */
    public String getSync(String url) {

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        String responseBody = "";
        try {
            Response response = call.execute();
            responseBody = response.body().string();
        } catch (IOException e) {
            GCLogUtil.e(e);
            ErrorReporter.report(ErrorUtil.getStackTrace(e));
        }

        return responseBody;
    }

    /**
     * Async GET with retries. The callback methods run on OkHttp worker threads, so UI work in
     * them has to be posted to the main thread.
     */
    public void getAsync(final String url, final GCHttpResultCallback callback) {

        Request request = new Request.Builder()
                .url(url)
                .tag(0)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // the tag holds the number of retries already made
                int tag = (Integer)call.request().tag();
                if (tag < maxRetries) {
                    Request request = new Request.Builder()
                            .url(url)
                            .tag(tag + 1)
                            .build();
                    // Re-enqueues this same Callback object, so the retried call's failure or
                    // response comes back through these methods with the incremented tag. Example:
                    // tag 0 fails, the retry with tag 1 fails, the retry with tag 2 fails, and 2 <
                    // 2 is false, so the failure is delivered.
                    client.newCall(request).enqueue(this);
                } else {
                    // Only the last failure's exception is logged and reported; earlier failed
                    // attempts leave no trace.
                    callback.onFailed(
                            ErrorUtil.buildError(
                                    ErrorCode.NETWORK_FAILED,
                                    MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED)
                            )
                    );
                    GCLogUtil.e(e);
                    ErrorReporter.reportWithCode(
                            ErrorCode.NETWORK_FAILED,
                            ErrorUtil.getStackTrace(e) + "|"
                                    + MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED) + "|"
                                    + url
                    );
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                GCLogUtil.debug(response);

                // Only status 200 counts as success. Any other code, other 2xx codes included,
                // goes to the error branch without a retry.
                if (response.code() == 200) {

                    String responseBody = null;
                    try {
                        responseBody = response.body().string();
                    } catch (IOException e) {
                        GCLogUtil.e(LogTag.HTTP, e);
                        callback.onFailed(
                                ErrorUtil.buildError(
                                        ErrorCode.INVALID_RESPONSE,
                                        MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                )
                        );
                        ErrorReporter.report(
                                ErrorUtil.getStackTrace(e) + "|"
                                        + MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED) + "|"
                                        + url
                        );
                        return;
                    }

                    // An empty 200 body is reported with REPORT_EMPTY_RESPONSE, while the callback
                    // gets EMPTY_RESPONSE.
                    if (responseBody.isEmpty()) {
                        callback.onFailed(
                                ErrorUtil.buildError(
                                        ErrorCode.EMPTY_RESPONSE,
                                        MessageConfig.getInstance().getValue(MessageKey.EMPTY_RESPONSE)
                                )
                        );
                        ErrorReporter.reportWithCode(
                                ErrorCode.REPORT_EMPTY_RESPONSE,
                                MessageConfig.getInstance().getValue(MessageKey.EMPTY_RESPONSE) + "|" + url
                        );
                        return;
                    }

                    try {
                        // An exception thrown by isValid, or by the callback's own onSuccess,
                        // falls into the catch below, so the caller can then also receive
                        // onFailed.
                        if (ResponseUtil.isValid(responseBody)) {
                            callback.onSuccess(responseBody);
                        } else {
                            callback.onFailed(
                                    ErrorUtil.buildError(
                                            ErrorCode.INVALID_RESPONSE,
                                            MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                    )
                            );
                            ErrorReporter.report(
                                    "requestBody:" + responseBody + "|" + url
                            );
                            return;
                        }
                    } catch (Exception e) {
                        callback.onFailed(
                                ErrorUtil.buildError(
                                        ErrorCode.INVALID_RESPONSE,
                                        MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                )
                        );
                        ErrorReporter.report(
                                "requestBody:" + responseBody + "|" + url
                        );
                    }
                } else {
                    // Built before close() so that status, message and URL are captured. The
                    // callback's error code is the HTTP status itself, while the report uses
                    // ErrorCode.HTTP_STATUS.
                    String errorMessage = response.code() + "|" + response.message() + "|" + url;
                    response.close();
                    GCLogUtil.a(LogTag.HTTP, errorMessage);
                    callback.onFailed(
                            ErrorUtil.buildError(
                                    response.code(),
                                    MessageConfig.getInstance().getValue(MessageKey.HTTP_STATUS)
                            )
                    );
                    ErrorReporter.reportWithCode(ErrorCode.HTTP_STATUS, errorMessage);
                    return;
                }
            }
        });
    }

    /**
     * Posts bytes as application/octet-stream with gameVersion and packageSign headers and retries
     * failed connections up to maxRetries times. A 200 body is decrypted with key before it is
     * validated. When skipReport is true nothing goes to ErrorReporter, but the callback still
     * receives every failure and local logging still happens.
     */
    public void postBytesAsync(final String url, byte[] bytes, final String key, final boolean skipReport, final GCHttpResultCallback callback) {
        // A null or empty URL fails at once with EMPTY_URL, before any request is built.
        if (url == null || url.length() == 0) {
            callback.onFailed(
                    ErrorUtil.buildError(
                            ErrorCode.EMPTY_URL,
                            MessageConfig.getInstance().getValue(MessageKey.EMPTY_URL)
                    )
            );
            GCLogUtil.e(new Object[]{MessageConfig.getInstance().getValue(MessageKey.EMPTY_URL)});

            if(!skipReport) {
                ErrorReporter.reportWithCode(
                        ErrorCode.EMPTY_URL,
                        MessageConfig.getInstance().getValue(MessageKey.EMPTY_URL)
                );
            }

            return;
        }

        MediaType octetStream = MediaType.parse("application/octet-stream; charset=utf-8");
        // Kept final so that retries can post the same body again; a body built from a byte array
        // can be written more than once.
        final RequestBody requestBody = RequestBody.create(octetStream, bytes);

        Call call;

        // Building the request can throw, for example on a malformed URL. Any such exception
        // becomes a NETWORK_FAILED callback instead of reaching the caller.
        try {

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .tag(0)
                    .post(requestBody);

            builder.addHeader("gameVersion", GCGlobalGame.getInstance().getGameVersion());

            // Before initialisation finishes, the header carries the literal text packageSign
            // instead of the MD5 of the app's signing certificate.
            if (GCGlobalConfig.getInstance().getIsInitStatus()) {
                builder.addHeader("packageSign", PackageSignature.getSignatureMd5(GCGlobalConfig.getInstance().getActivityContext()));
            } else {
                builder.addHeader("packageSign", "packageSign");
            }

            Request request = builder.build();

            call = client.newCall(request);
        } catch (Exception e) {
            callback.onFailed(
                    ErrorUtil.buildError(
                            ErrorCode.NETWORK_FAILED,
                            MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED)
                    )
            );
            GCLogUtil.debug(e);

            if(!skipReport) {
                ErrorReporter.report(
                        ErrorUtil.getStackTrace(e) + "|"
                                + MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED) + "|"
                                + url
                );
            }

            return;
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // the tag holds the number of retries already made
                int tag = (Integer)call.request().tag();
                if (tag < maxRetries) {
                    // The retry is rebuilt from the captured url and requestBody with tag + 1, so
                    // the loop ends after maxRetries retries, as in getAsync.
                    Request.Builder builder = new Request.Builder()
                            .url(url)
                            .tag(tag + 1)
                            .post(requestBody);

                    // gameVersion is read again for each retry rather than copied from the failed
                    // request.
                    builder.addHeader("gameVersion", GCGlobalGame.getInstance().getGameVersion());
                    // Retries send the first attempt's packageSign.
                    builder.addHeader("packageSign", call.request().header("packageSign"));

                    Request request = builder.build();

                    client.newCall(request).enqueue(this);
                } else {
                    callback.onFailed(
                            ErrorUtil.buildError(
                                    ErrorCode.NETWORK_FAILED,
                                    MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED)
                            )
                    );
                    GCLogUtil.e(e);

                    if(!skipReport) {
                        ErrorReporter.reportWithCode(
                                ErrorCode.NETWORK_FAILED,
                                ErrorUtil.getStackTrace(e) + "|"
                                        + MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED) + "|"
                                        + url
                        );
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status other than 200 is final: it goes to the error branch and is never
                // retried.
                if (response.code() == 200) {

                    String responseBodyEncoded = null;
                    try {
                        responseBodyEncoded = response.body().string();
                    } catch (Exception e) {
                        GCLogUtil.e(LogTag.HTTP, e);
                        callback.onFailed(
                                ErrorUtil.buildError(
                                        ErrorCode.INVALID_RESPONSE,
                                        MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                )
                        );

                        if(!skipReport) {
                            ErrorReporter.report(
                                    ErrorUtil.getStackTrace(e) + "|"
                                            + MessageConfig.getInstance().getValue(MessageKey.NETWORK_FAILED) + "|"
                                            + url
                            );
                        }

                        return;
                    }

                    // An empty body is never decrypted. The report carries the full built error
                    // text plus the URL.
                    if (responseBodyEncoded.isEmpty()) {
                        String errorMessage = ErrorUtil.buildError(
                                ErrorCode.EMPTY_RESPONSE,
                                MessageConfig.getInstance().getValue(MessageKey.EMPTY_RESPONSE)
                        );

                        callback.onFailed(errorMessage);

                        if(!skipReport) {
                            ErrorReporter.reportWithCode(
                                    ErrorCode.REPORT_EMPTY_RESPONSE,
                                    errorMessage + "|" + url
                            );
                        }
                    } else {
                        try {
                            // Anything thrown by decrypt, by isValid or by the caller's onSuccess
                            // is caught below and turned into INVALID_RESPONSE, so key must match
                            // the one the response was encrypted with.
                            String responseBody = CipherUtil.decrypt(key, responseBodyEncoded);
                            GCLogUtil.debug(url, responseBody);
                            if (ResponseUtil.isValid(responseBody)) {
                                callback.onSuccess(responseBody);
                            } else {
                                callback.onFailed(
                                        ErrorUtil.buildError(
                                                ErrorCode.INVALID_RESPONSE,
                                                MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                        )
                                );
                                if(!skipReport) {
                                    // The report carries the still-encrypted body, not the
                                    // decrypted text.
                                    ErrorReporter.report(
                                            "requestBody:" + responseBodyEncoded + "|" + url
                                    );
                                }

                                return;
                            }
                        } catch (Exception e) {
                            callback.onFailed(
                                    ErrorUtil.buildError(
                                            ErrorCode.INVALID_RESPONSE,
                                            MessageConfig.getInstance().getValue(MessageKey.INVALID_RESPONSE)
                                    )
                            );
                            e.printStackTrace();
                            if(!skipReport) {
                                ErrorReporter.report(
                                        ErrorUtil.getStackTrace(e) + "|"
                                                + "requestBody:" + responseBodyEncoded + "|"
                                                + url
                                );
                            }
                        }
                    }
                } else {
                    // Captured before close(). The callback gets the HTTP status as its error
                    // code, and the report gets ErrorCode.HTTP_STATUS.
                    String errorMessage = response.code() + "|" + response.message() + "|" + url;
                    response.close();
                    GCLogUtil.a(LogTag.HTTP, errorMessage);
                    callback.onFailed(
                            ErrorUtil.buildError(
                                    response.code(),
                                    MessageConfig.getInstance().getValue(MessageKey.HTTP_STATUS)
                            )
                    );
                    if(!skipReport) {
                        ErrorReporter.reportWithCode(
                                ErrorCode.HTTP_STATUS,
                                errorMessage
                        );
                    }

                    return;
                }
            }
        });
    }


}
