/*
 * Tests the static HTTP helpers against a local server that echoes each request's method, query,
 * body, Cookie header and X-H header. cookieString is static state shared by all requests: the
 * first answer's Set-Cookie is stored there and sent with later requests, so it is cleared before
 * and after each test. Other tests check that failures give null, and how the active network maps
 * to a network type.
 */
package com.welvoria.eshiminoauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.garlator.dyrz.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(SdkTestRunner.class)
public class HttpUpDownUtilTest {
    private HttpServer server;
    private String url;
    private final AtomicInteger hits = new AtomicInteger();

    /** Echoes "METHOD query|body|cookie|x-h"; the first answer sets sid=s1, /empty answers 204. */
    @Before
    public void startServer() throws Exception {
        HttpUpDownUtil.cookieString = null;
        // Port 0 lets the system pick a free port, read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Only the first request of a test gets the cookie, so later answers show whether the
            // client keeps sending the stored one.
            if (hits.incrementAndGet() == 1) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            }
            if (ex.getRequestURI().getPath().equals("/empty")) {
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            // Headers.get gives a list, so a sent cookie shows as [sid=s1] and an absent one as
            // null, while getFirst shows X-H bare.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "|"
                    + new String(body, StandardCharsets.UTF_8) + "|" + ex.getRequestHeaders().get("Cookie")
                    + "|" + ex.getRequestHeaders().getFirst("X-H")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpUpDownUtil.cookieString = null;
    }

    @Test
    public void requestsEncodeParamsAndCarryTheSharedCookie() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("q", "a b中");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-H", "v");
        // Parameters are form-encoded as UTF-8, a space becoming + and the Chinese character three
        // %-escaped bytes; this first request carries no cookie yet.
        assertEquals("GET q=a+b%E4%B8%AD||null|v", HttpUpDownUtil.downWithGetMethod(url, params, headers));
        assertEquals("sid=s1", HttpUpDownUtil.cookieString);

        // the shared cookie replaces a Cookie header of the caller
        headers.put("Cookie", "other=1");
        // For POST the parameters go into the body, and the query is empty.
        assertEquals("POST null|q=a+b%E4%B8%AD|[sid=s1]|v", HttpUpDownUtil.downWithPostMethod(url, params, headers));
        // Null parameters and headers send an empty body.
        assertEquals("POST null||[sid=s1]|null", HttpUpDownUtil.downWithPostMethod(url, null, null));

        byte[] data = "上传-data".getBytes(StandardCharsets.UTF_8);
        assertEquals("POST null|上传-data|[sid=s1]|null", HttpUpDownUtil.uploadStreamWithPostMethod(url,
                new ByteArrayInputStream(data), data.length, null, HttpUpDownUtil.REQUERT_OS_TIMEOUT));
        assertArrayEquals("POST null|上传-data|[sid=s1]|null".getBytes(StandardCharsets.UTF_8),
                HttpUpDownUtil.uploadStreamWithPostMethodByte(url, new ByteArrayInputStream(data), data.length,
                        null, HttpUpDownUtil.REQUERT_OS_TIMEOUT));
        // One GET, two POSTs and two uploads; the cookie stays sid=s1 since only the first answer
        // set one.
        assertEquals(5, hits.get());
        assertEquals("sid=s1", HttpUpDownUtil.cookieString);
    }

    @Test
    public void failuresAnswerNull() {
        String empty = url.replace("/echo", "/empty");
        // A 204 answer without a body gives null from each method.
        assertNull(HttpUpDownUtil.downWithGetMethod(empty, null, null));
        assertNull(HttpUpDownUtil.downWithPostMethod(empty, null, null));
        assertNull(HttpUpDownUtil.uploadStreamWithPostMethod(empty, null, 0, null, 1000));
        Map<String, String> nullValue = new HashMap<>();
        nullValue.put("q", null);
        // A null parameter value gives null without any request, as the count of 3 covers only the
        // three /empty calls.
        assertNull(HttpUpDownUtil.downWithGetMethod(url, nullValue, null));
        assertEquals(3, hits.get());
        server.stop(0);
        // With the server stopped, connection failures also give null.
        assertNull(HttpUpDownUtil.downWithGetMethod(url, null, null));
        assertNull(HttpUpDownUtil.downWithPostMethod(url, null, null));
        assertNull(HttpUpDownUtil.uploadStreamWithPostMethodByte(url, null, 0, null, 1000));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[][] cases = {
            {ConnectivityManager.TYPE_WIFI, HttpUpDownUtil.NET_WIFI},
            {ConnectivityManager.TYPE_MOBILE, HttpUpDownUtil.NET_MOBILENET},
            {ConnectivityManager.TYPE_ETHERNET, HttpUpDownUtil.NET_NULL},
            {-1, HttpUpDownUtil.NET_NULL}};
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(c[0] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            // Wi-Fi and mobile are recognised; Ethernet counts as no network, as does having no
            // active network.
            assertEquals("type " + c[0], c[1], HttpUpDownUtil.getNetWorkType(context));
            // isNetworkAvailable is true exactly when the type is not NET_NULL.
            assertEquals("type " + c[0], c[1] != HttpUpDownUtil.NET_NULL, HttpUpDownUtil.isNetworkAvailable(context));
        }
        // A null context also gives NET_NULL.
        assertEquals(HttpUpDownUtil.NET_NULL, HttpUpDownUtil.getNetWorkType(null));
    }
}
