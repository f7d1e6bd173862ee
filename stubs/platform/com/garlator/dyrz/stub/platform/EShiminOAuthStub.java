// Stand-in for the e-Shimin OAuth sign-in service (https://api.eshimin.com/api/oauth/...): HTTPS on 127.0.0.1 with
// stub-server.p12 (which PlatformStub also serves the production platform hosts on); the signed-in user is the
// eshimin_user that the system property dyrz.eshimin.user names.
package com.garlator.dyrz.stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * 市民云 OAuth 替身：authorize 为已登录用户发一次性授权码（302 到 redirect_uri），token 用授权码换 access_token。
 */
final class EShiminOAuthStub {
    /** 授权码 -> 用户；access_token -> 用户 */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>(), TOKENS = new ConcurrentHashMap<>();

    private EShiminOAuthStub() {
    }

    static HttpServer start(int port) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = PlatformStub.resource("stub-server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            ssl = SSLContext.getInstance("TLS");
        }
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/oauth/", EShiminOAuthStub::handle);
        server.setExecutor(PlatformStub.executor());
        server.start();
        return server;
    }

    /** 平台的 v1/auth/eshimin 用它核对 username + token。 */
    static String userOf(String token) {
        return TOKENS.get(token);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void serve(HttpExchange ex) throws Exception {
        JSONObject cfg = PlatformStub.data().getJSONObject("eshimin");
        Map<String, String> q = PlatformStub.split(ex.getRequestURI().getRawQuery(), true);
        String redirect = q.get("redirect_uri");
        boolean client = cfg.getString("client_id").equals(q.get("client_id")) && cfg.getString("redirect_uri").equals(redirect);
        switch (ex.getRequestURI().getPath()) {
            case "/api/oauth/authorize": {
                if (redirect == null) {
                    PlatformStub.send(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
                    return;
                }
                // No sign-in step: every authorize request acts for one preset user (the first
                // person in the data file when the property is unset), whereas a real OAuth
                // authorize endpoint has the user sign in before it issues a code.
                String user = System.getProperty("dyrz.eshimin.user", PlatformStub.data().getJSONArray("people").getJSONObject(0).getString("eshimin_user"));
                String result;
                if (!client) {
                    result = "?error=invalid_client";
                } else if (!"code".equals(q.get("response_type"))) {
                    result = "?error=unsupported_response_type";
                } else if (!cfg.getString("scope").equals(q.get("scope"))) {
                    result = "?error=invalid_scope";
                } else if (PlatformStub.person("eshimin_user", user) == null) {
                    result = "?error=access_denied";
                } else {
                    String code = PlatformStub.random();
                    CODES.put(code, user);
                    result = "?code=" + code;
                }
                ex.getResponseHeaders().set("Location", redirect + result);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            case "/api/oauth/token": {
                String error = null, user = null;
                if (!client || !cfg.getString("client_secret").equals(q.get("client_secret"))) {
                    error = "invalid_client";
                } else if (!"authorization_code".equals(q.get("grant_type"))) {
                    error = "unsupported_grant_type";
                } else if (q.get("code") == null || (user = CODES.remove(q.get("code"))) == null) {
                    error = "invalid_grant";
                }
                if (error != null) {
                    PlatformStub.send(ex, 400, "application/json", new JSONObject().put("error", error).toString());
                    return;
                }
                String token = PlatformStub.random();
                TOKENS.put(token, user);
                // The token is reported as lasting 7200 seconds, yet TOKENS keeps it, and userOf
                // keeps accepting it, for as long as this JVM runs; an OAuth token that expires
                // would stop being accepted after that time.
                PlatformStub.send(ex, 200, "application/json;charset=UTF-8",
                        new JSONObject().put("access_token", token).put("user", user).put("expires_in", "7200").toString());
                return;
            }
            default:
                PlatformStub.send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }
}
