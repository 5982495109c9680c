/*
 * Tests HttpHelper's sync, async and raw calls against a local MockWebServer through the shared
 * instance. await turns each async result into a string, so cases compare either a body or the
 * code in an ErrorUtil JSON error. Together they fix the response rules: non-object JSON gives
 * INVALID_RESPONSE, an empty body EMPTY_RESPONSE, a bad status the status itself, dropped
 * connections NETWORK_FAILED after three tries, and a null URL EMPTY_URL. Headers, decryption,
 * cookies and error reports are covered too.
 */
package com.bradaza.gcframework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.ErrorCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframewroklib.GCLibSaveDataUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * Every test shares this singleton, so anything it keeps between calls, such as cookies, can
     * carry over from one test to the next.
     */
    private final HttpHelper http = HttpHelper.getInstance();
    /**
     * JUnit builds a new test object for each test, so each test gets its own server on a free
     * port and its own queue.
     */
    private final MockWebServer server = new MockWebServer();
    private String url;

    @Before
    public void setUp() throws IOException {
        // Requests that nothing was queued for get a 404 instead of waiting.
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        // Requests go to /api; the report test reads /report on this same server.
        url = server.url("/api").toString();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** Runs an async call and returns the body on success, "failed:" and the error otherwise. */
    private static String await(Consumer<GCHttpResultCallback> call) throws Exception {
        // A future completes only once, so a second callback would be dropped. The 30-second get
        // throws a TimeoutException if neither callback ever fires.
        CompletableFuture<String> result = new CompletableFuture<>();
        call.accept(new GCHttpResultCallback() {
            @Override
            public void onSuccess(String data) {
                result.complete(data);
            }

            @Override
            public void onFailed(String data) {
                result.complete("failed:" + data);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static void assertFailedWith(int code, String result) {
        assertTrue(result, result.startsWith("failed:"));
        // substring(7) drops the seven characters of "failed:", leaving the JSON error to parse.
        assertEquals(code, JsonParser.parseString(result.substring(7)).getAsJsonObject().get("code").getAsInt());
    }

    /**
     * A server that has been started and then shut down leaves a URL with nothing listening on its
     * port, so connections to it fail.
     */
    private static String closedUrl() throws IOException {
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        return closed.url("/").toString();
    }

    @Test
    public void syncCallsReturnBody() throws Exception {
        // postBytes sends the raw bytes; the request's content type and its three-byte body are
        // checked below.
        server.enqueue(new MockResponse().setBody("posted"));
        assertEquals("posted", http.postBytes(url, new byte[]{1, 2, 3}));
        RecordedRequest post = server.takeRequest();
        assertEquals("application/octet-stream; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals(3, post.getBodySize());

        server.enqueue(new MockResponse().setBody("got"));
        assertEquals("got", http.getSync(url));

        String closed = closedUrl();
        // Sync calls catch connection failures and return the empty string instead of throwing.
        assertEquals("", http.getSync(closed));
        assertEquals("", http.postBytes(closed, new byte[]{1}));
    }

    @Test
    public void getAsyncValidatesResponse() throws Exception {
        // Only a JSON object passes validation and comes back unchanged.
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        assertEquals("{\"a\":1}", await(cb -> http.getAsync(url, cb)));

        server.enqueue(new MockResponse().setBody("[1]"));
        assertFailedWith(ErrorCode.INVALID_RESPONSE, await(cb -> http.getAsync(url, cb)));

        // An empty body gives EMPTY_RESPONSE, not INVALID_RESPONSE, so emptiness is checked on its
        // own and first.
        server.enqueue(new MockResponse().setBody(""));
        assertFailedWith(ErrorCode.EMPTY_RESPONSE, await(cb -> http.getAsync(url, cb)));

        // A non-success status reaches the callback as its own number, 404, and not as
        // HTTP_STATUS.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertFailedWith(404, await(cb -> http.getAsync(url, cb)));
    }

    @Test
    public void getAsyncRetriesThenFails() throws Exception {
        // Three dropped connections use up every attempt: the request count of 3 means two retries
        // after the first try before NETWORK_FAILED.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        assertFailedWith(ErrorCode.NETWORK_FAILED, await(cb -> http.getAsync(url, cb)));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void postBytesAsyncSendsHeadersAndDecrypts() throws Exception {
        // Sixteen ASCII characters make a 16-byte AES-128 key.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Encrypts the expected JSON the way CipherUtil.decrypt undoes it: AES/ECB/PKCS5Padding,
        // then Base64.
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("{\"ok\":true}".getBytes(StandardCharsets.UTF_8)));
        GCGlobalGame.getInstance().setGameVersion("1.0.2");

        // Before init, and on the retry after a dropped connection too, packageSign is the fixed text.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // The first try is dropped and the retry gets the encrypted body, so success here shows
        // that both the retry and the decryption work.
        server.enqueue(new MockResponse().setBody(encrypted));
        assertEquals("{\"ok\":true}", await(cb -> http.postBytesAsync(url, new byte[]{7}, key, false, cb)));
        // Discards the dropped first request, so the next take returns the retry and its headers.
        server.takeRequest();
        RecordedRequest retry = server.takeRequest();
        assertEquals("1.0.2", retry.getHeader("gameVersion"));
        assertEquals("packageSign", retry.getHeader("packageSign"));
        assertEquals(1, retry.getBodySize());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the package one fake signing certificate, so PackageSignature has something to
        // hash once init has run.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        GcFramework.getInstance().init(activity);
        server.enqueue(new MockResponse().setBody("not encrypted"));
        // A body that cannot be decrypted ends as INVALID_RESPONSE.
        assertFailedWith(ErrorCode.INVALID_RESPONSE, await(cb -> http.postBytesAsync(url, new byte[]{7}, key, false, cb)));
        String sign = server.takeRequest().getHeader("packageSign");
        // After init the header becomes the 32 hex characters of the certificate's MD5 instead of
        // the fixed text.
        assertEquals(32, sign.length());
        assertEquals(PackageSignature.getSignatureMd5(activity), sign);

        // A null URL fails with EMPTY_URL before any request goes out, so the server has still
        // seen only three requests.
        assertFailedWith(ErrorCode.EMPTY_URL, await(cb -> http.postBytesAsync(null, new byte[]{7}, key, false, cb)));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void rawCallsHandOnResponse() throws Exception {
        // Runs the same check for GET and then for POST.
        for (boolean post : new boolean[]{false, true}) {
            server.enqueue(new MockResponse().setBody("raw"));
            CompletableFuture<String> body = new CompletableFuture<>();
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    body.completeExceptionally(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Raw calls hand OkHttp's own callback the unread response, so the test reads
                    // the body itself.
                    body.complete(response.body().string());
                }
            };
            if (post) {
                http.postAsyncRaw(url, callback);
            } else {
                http.getAsyncRaw(url, callback);
            }
            assertEquals("raw", body.get(30, TimeUnit.SECONDS));
            RecordedRequest request = server.takeRequest();
            assertEquals(post ? "POST" : "GET", request.getMethod());
            // Neither raw call sends a body, the POST included.
            assertEquals(0, request.getBodySize());
        }
    }

    @Test
    public void cookiesAreKeptPerHost() throws Exception {
        // After one Set-Cookie response, the saved map lists that cookie under the server's host
        // name.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc"));
        http.getSync(url);
        String host = server.url("/").host();
        assertEquals("sid", GCLibSaveDataUtils.getSaveCookieData().get(host).get(0).name());

        // A later response's cookie is added to the host's list; the earlier one stays.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "lang=en"));
        http.getSync(url);
        http.getSync(url);
        http.getSync(server.url("/api").newBuilder().host(host.equals("localhost") ? "127.0.0.1" : "localhost").toString());
        // Only two responses are queued, so the last two requests get the dispatcher's 404s; only
        // their headers matter here. The two takes skip the requests made while the cookies were
        // being stored.
        server.takeRequest();
        server.takeRequest();
        assertEquals("sid=abc; lang=en", server.takeRequest().getHeader("Cookie"));
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void errorsAreReportedToReportUrl() throws Exception {
        // The report goes to the same mock server, so it shows up as a recorded request after the
        // failing one.
        GCGlobalConfig.getInstance().setReportUrl(server.url("/report").toString());
        server.enqueue(new MockResponse().setResponseCode(404));
        assertFailedWith(404, await(cb -> http.getAsync(url, cb)));

        server.takeRequest();
        // The report is sent asynchronously after the callback has fired, so this waits up to ten
        // seconds for it.
        RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/report", report.getPath());
        JsonObject error = JsonParser.parseString(report.getBody().readUtf8()).getAsJsonObject();
        assertEquals(ErrorCode.HTTP_STATUS, error.get("code").getAsInt());
        // The message starts with the failed status and a bar; the rest is not checked.
        assertTrue(error.get("msg").getAsString().startsWith("404|"));
        // The report itself failed with a 404, and that is not reported again.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));

        // Without a report URL, the failure's report is not sent.
        GCGlobalConfig.getInstance().setReportUrl(null);
        server.enqueue(new MockResponse().setResponseCode(500));
        assertFailedWith(500, await(cb -> http.getAsync(url, cb)));
        server.takeRequest();
        // The 500 went to the callback, but no report request follows within a second.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }
}
