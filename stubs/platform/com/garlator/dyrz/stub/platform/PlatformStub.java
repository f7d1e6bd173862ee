// Stand-in for the authentication platform server (test hosts with /sp, production hosts): a local HTTP server that
// answers the SDK's signed and encrypted requests from dyrz-stub-data.json; it starts the e-Shimin OAuth stand-in too.
package com.garlator.dyrz.stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 认证平台替身。start(port) 在 127.0.0.1:port 监听测试环境（SDK 经 http.proxyHost/http.proxyPort 到达这里），
 * 并在 127.0.0.1:443 启动市民云 OAuth 替身，正式环境的 HTTPS 也由它承接；同一 JVM 内重复调用返回正在运行的实例。
 */
public final class PlatformStub {
    /** 系统属性：下一条（路径以该值结尾的）加密应答改用错误的平台私钥签名；跨 Robolectric 沙箱类加载器共享。 */
    private static final String BAD_SIGN = "dyrz.platform.badSignOnce";
    private static final String RUNNING = "dyrz.platform.port";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, int[]> PRODUCTS = new HashMap<>();
    static {
        PRODUCTS.put("/v1/auth/mobile", new int[]{6});
        PRODUCTS.put("/v1/auth/bank", new int[]{7});
        PRODUCTS.put("/v1/auth/facefs", new int[]{1, 34});
        PRODUCTS.put("/v1/auth/facess", new int[]{1, 34});
        PRODUCTS.put("/v1/auth/facethreeele", new int[]{36});
        PRODUCTS.put("/v1/auth/alipay", new int[]{8, 34});
        PRODUCTS.put("/v1/auth/eshimin", new int[]{15});
        PRODUCTS.put("/v1/auth/eid", new int[]{9});
    }
    private static final List<String> OTHER_PATHS = Arrays.asList("/v1/app/init", "/v1/auth/token", "/v1/user/info");
    private static JSONObject data;
    private static PlatformStub instance;
    private static final Map<String, double[]> FACES = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final HttpServer eshimin;
    private final int port;
    /** 授权码 -> {app_id, id_card, transaction_id}；access_token -> {app_id, id_card} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();

    private PlatformStub(HttpServer http, HttpServer eshimin, int port) {
        this.http = http;
        this.eshimin = eshimin;
        this.port = port;
    }

    public static synchronized PlatformStub start(int httpPort) throws IOException {
        if (instance != null) {
            return instance;
        }
        if (String.valueOf(httpPort).equals(System.getProperty(RUNNING))) {
            // 另一个类加载器（如另一个 Robolectric 沙箱）已在本 JVM 中启动
            return instance = new PlatformStub(null, null, httpPort);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        HttpServer https = null;
        try {
            https = EShiminOAuthStub.start(443);
        } catch (Exception e) {
            System.err.println("e-Shimin and production stand-in not started on 127.0.0.1:443: " + e);
        }
        PlatformStub stub = new PlatformStub(http, https, http.getAddress().getPort());
        // 测试环境（/sp）走明文 HTTP 代理；正式环境只走 HTTPS
        http.createContext("/sp/", stub::handle);
        if (https != null) {
            https.createContext("/v1/", stub::handle);
        }
        http.setExecutor(executor());
        http.start();
        System.setProperty(RUNNING, String.valueOf(stub.port));
        return instance = stub;
    }

    public static synchronized void stop() {
        if (instance != null && instance.http != null) {
            instance.http.stop(0);
            if (instance.eshimin != null) {
                instance.eshimin.stop(0);
            }
            System.clearProperty(RUNNING);
        }
        instance = null;
    }

    public int port() {
        return port;
    }

    /** 演示商户的私钥（PKCS#8 Base64），即 DYRZSDK.getInstance(appID, appKey, build) 的 appKey。 */
    public static String appPrivateKey(String appId) {
        try {
            return app(appId).getString("private_key");
        } catch (Exception e) {
            throw new IllegalArgumentException("no app " + appId, e);
        }
    }

    /** 让下一条路径以 apiPath 结尾（null：任意路径）的加密应答用错误的私钥签名，用于 SDK 的验签失败（2002）分支。 */
    public static void signNextAnswerWithWrongKey(String apiPath) {
        System.setProperty(BAD_SIGN, apiPath == null ? "" : apiPath);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("http.proxyPort", "8080"));
        PlatformStub stub = start(port);
        System.out.println("platform stand-in on http://127.0.0.1:" + stub.port + " (run the SDK with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port + ")"
                + (stub.eshimin != null ? "; e-Shimin OAuth and production platform stand-in on https://127.0.0.1:443" : "; HTTPS stand-in not running"));
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean test = path.startsWith("/sp/");
        String api = test ? path.substring(3) : path;
        if (!PRODUCTS.containsKey(api) && !OTHER_PATHS.contains(api)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        JSONObject answer;
        try {
            JSONObject keys = data().getJSONObject("platform").getJSONObject(test ? "test" : "production");
            Map<String, String> form = split(new String(ex.getRequestBody().readAllBytes(), UTF_8), true);
            JSONObject app = checkApp(form);
            byte[] p;
            try {
                p = rsa(Cipher.DECRYPT_MODE, privateKey(keys.getString("private_key")), b64(form.get("params")));
            } catch (Exception e) {
                throw refuse("SHOP.decode_private_key_error", "业务参数解密失败");
            }
            if (!verify(publicKey(app.getString("public_key")), p, b64(form.get("sign")))) {
                throw refuse("SHOP.verify_sign_app_public_key_error", "商户签名验证失败");
            }
            JSONObject biz = biz(api, app, split(URLDecoder.decode(new String(p, UTF_8), "UTF-8"), false));
            String bad = System.getProperty(BAD_SIGN);
            boolean wrongKey = bad != null && api.endsWith(bad) && System.getProperties().remove(BAD_SIGN, bad);
            JSONObject signer = data().getJSONObject("platform").getJSONObject(test != wrongKey ? "test" : "production");
            byte[] b = URLEncoder.encode(biz.toString(), "UTF-8").getBytes(UTF_8);
            answer = new JSONObject().put("encrypted", true)
                    .put("biz_response", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey(app.getString("public_key")), b)))
                    .put("biz_response_sign", Base64.getEncoder().encodeToString(sign(privateKey(signer.getString("private_key")), b)));
        } catch (Refusal r) {
            answer = refused(r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = refused("SHECA.system_error", "系统错误");
        }
        send(ex, 200, "text/plain; charset=UTF-8", URLEncoder.encode(answer.toString(), "UTF-8"));
    }

    private static JSONObject refused(String code, String msg) throws Exception {
        return new JSONObject().put("encrypted", false).put("biz_response", new JSONObject().put("error_code", code).put("error_message", msg));
    }

    private static JSONObject checkApp(Map<String, String> form) throws Exception {
        if (empty(form.get("app_id"))) throw refuse("SHOP.missing_appid_param", "缺少app_id");
        JSONObject app = app(form.get("app_id"));
        if (app == null) throw refuse("SHOP.invalid_appid_param", "无效的app_id");
        if (empty(form.get("charset"))) throw refuse("SHOP.missing_charset_param", "缺少charset");
        if (!"UTF-8".equalsIgnoreCase(form.get("charset"))) throw refuse("SHOP.invalid_charset_param", "不支持的charset");
        if (!"app".equals(form.get("channel"))) throw refuse("SHOP.invalid_channel_param", "无效的channel");
        if (empty(form.get("sign"))) throw refuse("SHOP.missing_sign_param", "缺少sign");
        if (empty(form.get("params"))) throw refuse("SHOP.missing_params_param", "缺少params");
        if (!"SHA256withRSA".equals(form.get("sign_alg")) || !"RSA".equals(form.get("enc_alg"))) {
            throw refuse("SHOP.sign_system_param_error", "不支持的签名或加密算法");
        }
        return app;
    }

    private JSONObject biz(String api, JSONObject app, Map<String, String> q) throws Exception {
        String appId = app.getString("app_id");
        int status = app.getInt("status");
        if (api.equals("/v1/app/init")) {
            JSONArray types = new JSONArray();
            JSONArray ids = app.getJSONArray("auth_types");
            for (int i = 0; i < ids.length(); i++) {
                types.put(new JSONObject().put("id", ids.getInt(i)).put("name", authTypeName(ids.getInt(i))));
            }
            // 未签约任何产品的商户初始化失败
            return new JSONObject().put("success", ids.length() > 0).put("data", new JSONObject().put("status", status)
                    .put("name", app.getString("name")).put("logo", app.getString("logo")).put("trusted", app.getBoolean("trusted")).put("auth_types", types));
        }
        if (status != 1) throw refuse("SHOP.invalid_app_status", status == 2 ? "商户已停用" : "商户已注销");
        if (api.equals("/v1/auth/token")) {
            String code = need(q, "code");
            String[] c = codes.get(code);
            if (c == null || !c[0].equals(appId) || !codes.remove(code, c)) throw refuse("SHOP.token_invalid", "授权码无效或已使用");
            String token = random();
            tokens.put(token, new String[]{appId, c[1]});
            return new JSONObject().put("success", true).put("access_token", token);
        }
        if (api.equals("/v1/user/info")) {
            String[] t = tokens.get(need(q, "access_token"));
            if (t == null || !t[0].equals(appId)) throw refuse("SHOP.token_invalid", "access_token无效");
            JSONObject p = person("id_card", t[1]);
            return new JSONObject().put("success", true).put("user", new JSONObject().put("name", p.getString("name")).put("id_card", p.getString("id_card")));
        }
        boolean contract = false;
        JSONArray ids = app.getJSONArray("auth_types");
        for (int product : PRODUCTS.get(api)) {
            for (int i = 0; i < ids.length(); i++) contract |= ids.getInt(i) == product;
        }
        if (!contract) throw refuse("SHECA.no_valid_arrangement", "无有效合约");
        JSONObject out = new JSONObject();
        try {
            JSONObject p = authenticate(api, q, out);
            out.put("verify", 1).put("success", true);
            if (!api.equals("/v1/auth/facefs")) {
                String code = random();
                codes.put(code, new String[]{appId, p.getString("id_card"), String.valueOf(q.get("transaction_id"))});
                out.put("code", code);
            }
        } catch (Fail f) {
            out.put("verify", f.verify).put("success", false);
            if (api.matches("/v1/auth/face(ss|threeele)") && !out.has("similarity")) out.put("similarity", "0");
        }
        return out;
    }

    /** 比对一次认证请求；通过时返回此人，否则抛出 Fail（verify 码见 Utils.getVerifyErrInfo）。 */
    private static JSONObject authenticate(String api, Map<String, String> q, JSONObject out) throws Exception {
        switch (api) {
            case "/v1/auth/alipay": {
                String code = need(q, "code");
                // No exchange with Alipay takes place here: the text before the first '.' (or the
                // whole code when it has none) is looked up directly as a person's alipay_user_id,
                // so a test can pass a code built from a known user id plus any suffix.
                JSONObject p = person("alipay_user_id", code.contains(".") ? code.substring(0, code.indexOf('.')) : code);
                if (p == null) throw new Fail(4);
                return p;
            }
            case "/v1/auth/eshimin": {
                String user = need(q, "username"), owner = EShiminOAuthStub.userOf(need(q, "token"));
                if (owner == null) throw refuse("SHOP.token_invalid", "市民云令牌无效");
                if (!owner.equals(user)) throw new Fail(2);
                JSONObject p = person("eshimin_user", user);
                if (p == null) throw new Fail(10);
                return p;
            }
            case "/v1/auth/eid": {
                String name = need(q, "name"), id = need(q, "id_card");
                String issuer = need(q, "eid_issuer"), issuerSn = need(q, "eid_issuer_sn"), sn = need(q, "eid_sn");
                byte[] signed, signature;
                try {
                    signed = Base64.getMimeDecoder().decode(need(q, "data_to_sign"));
                    signature = Base64.getMimeDecoder().decode(need(q, "eid_sign"));
                } catch (IllegalArgumentException e) {
                    throw refuse("SHECA.parameter_invalid", "data_to_sign或eid_sign不是Base64");
                }
                if (!validId(id)) throw new Fail(13);
                JSONObject p = null;
                JSONArray people = data().getJSONArray("people");
                for (int i = 0; i < people.length(); i++) {
                    JSONObject e = people.getJSONObject(i).optJSONObject("eid");
                    if (e != null && e.getString("eid_issuer").equals(issuer) && e.getString("eid_issuer_sn").equals(issuerSn) && e.getString("eid_sn").equals(sn)) {
                        p = people.getJSONObject(i);
                    }
                }
                if (p == null) throw new Fail(4);
                if (!verify(publicKey(p.getJSONObject("eid").getString("public_key")), signed, signature)) throw new Fail(100);
                if (!p.getString("id_card").equals(id)) throw new Fail(2);
                if (!p.getString("name").equals(name)) throw new Fail(3);
                return p;
            }
            default:
                break;
        }
        String id = need(q, "id_card"), name = need(q, "name");
        if (!validId(id)) throw new Fail(13);
        JSONObject p = person("id_card", id);
        if (p == null) throw new Fail(4);
        if (!p.getString("name").equals(name)) throw new Fail(3);
        switch (api) {
            case "/v1/auth/mobile":
                mobile(p, need(q, "mobile_num"), 2);
                break;
            case "/v1/auth/bank": {
                String card = need(q, "bank_card");
                if (!card.matches("\\d{12,19}") || person("bank_card", card) == null) throw new Fail(7);
                if (!card.equals(p.getString("bank_card"))) throw new Fail(2);
                if (!empty(q.get("mobile_num"))) mobile(p, q.get("mobile_num"), 6);
                break;
            }
            case "/v1/auth/facess":
            case "/v1/auth/facethreeele": {
                String photo = need(q, "face_photo");
                if (p.optString("face").isEmpty()) throw new Fail(5);
                // Unlike a real face-comparison service, no face is detected or matched here: the
                // score only measures how close the two pictures' 32x32 gray averages are, so any
                // picture that looks like the reference file passes, and a blank or dark photo
                // scores low even if it shows the right person.
                int similarity = similarity(photo, p.getString("face"));
                out.put("similarity", String.valueOf(Math.max(similarity, 0)));
                if (similarity < 0) throw new Fail(17);
                if (similarity < data().getJSONObject("face_match").getInt("pass")) throw new Fail(9);
                break;
            }
            default:
                break;
        }
        return p;
    }

    private static void mobile(JSONObject p, String mobile, int mismatch) throws Exception {
        if (!mobile.matches("1\\d{10}")) throw new Fail(8);
        if (!mobile.equals(p.getString("mobile"))) throw new Fail(mismatch);
    }

    /** 18 位居民身份证号，含校验位。 */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------------------------------------------------------------- faces

    /** 相似度 0–1000：两张照片缩成 32x32 灰度后的平均绝对差；照片无法解码时为 -1。 */
    static int similarity(String photoBase64, String referencePath) throws Exception {
        double[] photo;
        try {
            photo = gray(Base64.getMimeDecoder().decode(photoBase64));
        } catch (IllegalArgumentException e) {
            photo = null;
        }
        double[] ref = FACES.get(referencePath);
        if (ref == null) {
            try (InputStream in = resource(referencePath)) {
                FACES.put(referencePath, ref = gray(in.readAllBytes()));
            }
        }
        if (photo == null) return -1;
        double mad = 0;
        for (int i = 0; i < ref.length; i++) mad += Math.abs(ref[i] - photo[i]);
        mad /= ref.length;
        int k = data().getJSONObject("face_match").getInt("per_gray_level");
        return (int) Math.max(0, Math.min(1000, Math.round(1000 - k * mad)));
    }

    private static double[] gray(byte[] image) {
        BufferedImage im;
        try {
            im = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (im == null || im.getWidth() < 32 || im.getHeight() < 32) return null;
        int w = im.getWidth(), h = im.getHeight();
        double[] sum = new double[1024];
        int[] n = new int[1024];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = im.getRGB(x, y), cell = (y * 32 / h) * 32 + x * 32 / w;
                sum[cell] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                n[cell]++;
            }
        }
        for (int i = 0; i < 1024; i++) sum[i] /= n[i];
        return sum;
    }

    // ---------------------------------------------------------------- data

    static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = resource("dyrz-stub-data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("dyrz-stub-data.json not readable", e);
            }
        }
        return data;
    }

    /** 先在类路径根（stubs/data 是测试资源目录）找，再在 stubs/data 目录找。 */
    static InputStream resource(String name) throws IOException {
        InputStream in = PlatformStub.class.getResourceAsStream("/" + name);
        return in != null ? in : new FileInputStream(System.getProperty("dyrz.stub.data", "stubs/data") + "/" + name);
    }

    private static JSONObject app(String appId) throws Exception {
        JSONArray apps = data().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("app_id").equals(appId)) return apps.getJSONObject(i);
        }
        return null;
    }

    static JSONObject person(String key, String value) throws Exception {
        JSONArray people = data().getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            if (value.equals(people.getJSONObject(i).optString(key, null))) return people.getJSONObject(i);
        }
        return null;
    }

    private static String authTypeName(int id) throws Exception {
        JSONArray types = data().getJSONArray("auth_types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("id") == id) return types.getJSONObject(i).getString("name");
        }
        return String.valueOf(id);
    }

    // ---------------------------------------------------------------- helpers

    /** k=v&k=v；decode 时逐项 URL 解码（表单），否则原样（已整体解码的业务参数；Base64 中没有 '&'）。 */
    static Map<String, String> split(String s, boolean decode) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String part : s == null ? new String[0] : s.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                String k = part.substring(0, i), v = part.substring(i + 1);
                m.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(v, "UTF-8") : v);
            }
        }
        return m;
    }

    private static String need(Map<String, String> q, String key) {
        if (empty(q.get(key))) throw refuse("SHECA.parameter_invalid", "缺少参数" + key);
        return q.get(key);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** 表单中的 sign / params 还带一层 URL 编码；Android 的 Base64.DEFAULT 每 76 字符换行。 */
    private static byte[] b64(String s) throws IOException {
        return Base64.getMimeDecoder().decode(URLDecoder.decode(s, "UTF-8"));
    }

    static String random() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static PrivateKey privateKey(String b64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
    }

    private static PublicKey publicKey(String b64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
    }

    /** RSA/ECB/PKCS1Padding，分块：加密每块 k/8-11 字节，解密每块 k/8 字节。 */
    private static byte[] rsa(int mode, Key key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) out.write(c.doFinal(in, off, Math.min(block, in.length - off)));
        return out.toByteArray();
    }

    private static byte[] sign(PrivateKey key, byte[] in) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(in);
        return s.sign();
    }

    private static boolean verify(PublicKey key, byte[] in, byte[] signature) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update(in);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static ExecutorService executor() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dyrz-stub");
            t.setDaemon(true);
            return t;
        });
    }

    private static Refusal refuse(String code, String msg) {
        return new Refusal(code, msg);
    }

    /** 平台拒绝请求：{"encrypted":false,"biz_response":{"error_code","error_message"}} */
    private static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** 比对不通过：{"verify":n} */
    private static final class Fail extends RuntimeException {
        final int verify;

        Fail(int verify) {
            super(null, null, false, false);
            this.verify = verify;
        }
    }
}
