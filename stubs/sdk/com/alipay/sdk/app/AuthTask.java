// Stand-in for the wallet app's account-authorisation SDK: answers as the wallet app signed in to one
// account (setting "dyrz.alipay.account", default: the first person of /dyrz-stub-data.json), after
// checking the request's app, partner and signature against the data file's "alipay" entry.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Base64;

import com.garlator.dyrz.stub.StubData;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class AuthTask {

    /** The answer needs no screen of the caller. */
    public AuthTask(Activity activity) {
    }

    /**
     * authInfo: URL-encoded k=v pairs joined by '&' plus "&sign=...", the signature being over the
     * sorted pairs with plain values. Blocks; call it off the main thread.
     */
    public String auth(String authInfo, boolean showLoading) {
        // showLoading has no effect in this stub, and no screen is shown; the Alipay SDK opens the
        // wallet app or a login page so the user can confirm.
        try {
            Map<String, String> request = new TreeMap<String, String>();
            String sign = null;
            for (String pair : (authInfo == null ? "" : authInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if ("sign".equals(pair.substring(0, eq))) {
                    sign = value;
                } else {
                    request.put(pair.substring(0, eq), value);
                }
            }
            String appId = request.get("app_id");
            if (isEmpty(appId) || isEmpty(request.get("pid")) || isEmpty(request.get("target_id")) || isEmpty(sign)) {
                return failure("参数错误");
            }
            JSONObject data = StubData.read();
            JSONObject wallet = data.getJSONObject("alipay");
            if (!appId.equals(wallet.getString("app_id")) || !request.get("pid").equals(wallet.getString("pid"))) {
                return failure("应用未签约");
            }
            if (!verify(request, sign, wallet.getString("public_key"))) {
                return failure("验签失败");
            }
            String account = System.getProperty("dyrz.alipay.account",
                    data.getJSONArray("people").getJSONObject(0).getString("alipay_user_id"));
            // The auth code is made here on the device: the account, a dot, then 16 hex digits
            // from 8 random bytes. With the Alipay SDK the code is issued by Alipay's servers.
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            StringBuilder code = new StringBuilder(account).append('.');
            for (byte b : random) {
                code.append(String.format("%02x", b & 0xff));
            }
            return "resultStatus={9000};memo={};result={success=true&result_code=200&app_id=" + appId
                    + "&auth_code=" + code + "&user_id=" + account + "}";
        } catch (Exception e) {
            return failure("系统异常");
        }
    }

    private static boolean verify(Map<String, String> request, String sign, String publicKey) throws Exception {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> pair : request.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(pair.getKey()).append('=').append(pair.getValue());
        }
        Signature signature = Signature.getInstance("RSA2".equals(request.get("sign_type")) ? "SHA256withRSA" : "SHA1withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
        signature.update(content.toString().getBytes("UTF-8"));
        try {
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static String failure(String memo) {
        return "resultStatus={4000};memo={" + memo + "};result={}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
