/*
 * Runs an Alipay identity authorization and reports the outcome through ResultCallBack under auth
 * type 4. alipay() builds and RSA2-signs an auth request, runs AuthTask on a worker thread and
 * hands its result string to mHandler. On success, the Alipay auth code goes to the backend in
 * authAlipay(String), whose reply yields a code that authToken exchanges for an access token. When
 * a user name and id were supplied, getUserInfo then fetches the verified identity and compares it
 * with them. Every backend call uses one envelope: URL-encoded parameters encrypted with the
 * server certificate and signed with the app key, and a reply that is decrypted, signature-checked
 * and parsed.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds per-run state in instance fields, so one instance serves one authorization at a time; the
 * activity stored here later launches AuthorityActivity.
 */
public class AuthAlipay {

    /**
     * Set only by the three-argument overload; when both this and mUserId are non-empty, the flow
     * takes the token-and-compare path instead of returning the code or token directly.
     */
    private String mUserName;
    private String mUserId;
    /**
     * Passed to every ResultCallBack call and put into the AuthorityActivity bundle, so callers
     * can tell this flow's results apart.
     */
    private Integer auth_type = 4; //认证类型，4:支付宝认证
    private Activity mActivity;

    /**
     * Leaves mUserName and mUserId unchanged, so they stay null on a fresh instance and the flow
     * ends with a token or an AuthorityActivity launch, with no identity comparison.
     */
    public void authAlipay(Activity activity) {

        mActivity = activity;

        alipay();
    }

    /**
     * Supplying a non-empty name and id makes authToken call getUserInfo, which succeeds only if
     * the returned name and id_card equal these strings exactly.
     */
    public void authAlipay(Activity activity, String userName, String userId){

        mActivity = activity;
        mUserName = userName;
        mUserId = userId;

        alipay();
    }

    /**
     * The order is fixed: parameters are built first, then encoded into the request string and
     * signed separately, and the two are joined as "info&sign=..." before the SDK call.
     */
    private void alipay(){
        try {
            // The last argument becomes target_id in the request map; the pid and app id come from
            // Constants.
            Map<String, String> authInfoMap = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "dyrz_sdk_v1");
            String info = getAuthInfo(authInfoMap);
            // The RSA private key is recovered from a stored constant through SSLUtils.des3decode
            // and used only to sign the request below.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            String sign = getSign(authInfoMap, strPri);
            // getSign already returns the "sign=" prefix, so only the separating ampersand is
            // added here.
            final String authInfo = info + "&" + sign;
            Runnable authRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(mActivity);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    // what = 1 is the only value the handler's switch acts on; the raw result
                    // string travels in obj for AuthResult to parse.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中调用授权接口
            Thread authThread = new Thread(authRunnable);
            // AuthTask.auth returns its result synchronously, so it runs on this new thread and
            // the result is posted back through mHandler instead of being returned.
            authThread.start();
        }catch (Exception e1){
            // Catches only failures while building, decoding the key or signing; an exception
            // thrown inside the worker thread does not reach this block.
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * 最终的授权信息（不含sign），各值经URL编码
     *
     * @param authInfoMap
     *            原始参数信息
     */
    private String getAuthInfo(Map<String, String> authInfoMap) {
        // Keys are sorted so the request string has a stable order; with the eleven keys from
        // buildAuthInfoMap the order begins apiname, app_id, app_name, auth_type and ends scope,
        // sign_type, target_id.
        List<String> keys = new ArrayList<String>(authInfoMap.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();

        // Every key except the last is followed by an ampersand, and the last is appended on its
        // own, so the string has no trailing separator.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = authInfoMap.get(key);
            authInfo.append(getPair(key, value, true)).append("&");
        }

        // The map built in alipay always holds eleven entries, so this index is 10 and never
        // negative.
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = authInfoMap.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, true));

        return authInfo.toString();
    }

    /**
     * 原始的授权信息 有待签名
     *
     * @param pid
     *            签约的支付宝账号对应的支付宝唯一用户号
     * @param appId
     *            签约的支付宝应用ID
     * @param targetId
     *            商户标识该条授权请求的ID，用于与支付宝进行交互
     */
    private Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId) {

        // Every value here is a fixed string, except the pid and app id passed in, which are
        // copied unchanged.
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_id", appId);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", targetId);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // Declares RSA2 to the Alipay side; it must agree with the kind of signature SSLUtils.sign
        // produces in getSign, which is called with true.
        keyValues.put("sign_type", "RSA2");

        return keyValues;
    }

    /**
     * Rebuilds the same sorted key=value string as getAuthInfo but with raw values (isEncode
     * false), because the signature covers the unencoded text while the request carries encoded
     * values.
     */
    private String getSign(Map<String, String> authInfoMap, String strPri) {
        List<String> keys = new ArrayList<String>(authInfoMap.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();

        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = authInfoMap.get(key);
            authInfo.append(getPair(key, value, false)).append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = authInfoMap.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, false));

        // The signature string is URL-encoded before it is placed after "sign=", so characters
        // such as '+', '/' or '=' in it cannot be mistaken for query separators.
        String oriSign = SSLUtils.sign(authInfo.toString(), strPri, true);
        String encodedSign = "";

        try {
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If UTF-8 encoding fails, encodedSign stays empty and the request goes out as "...&sign="
        // with no value.
        return "sign=" + encodedSign;
    }

    /**
     * 拼接键值对
     */
    private String getPair(String key, String value, boolean isEncode) {
        // Produces "key=value"; for example, ("scope", "kuaijie", true) gives "scope=kuaijie",
        // since URLEncoder leaves letters, digits, '.', '_', '-' and '*' unchanged.
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Falls back to the raw value so the pair is still emitted when encoding fails.
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Created when the instance is constructed and bound to that thread's Looper, so the class
     * must be instantiated on a thread that has one (such as the main thread) for the auth result
     * to be delivered.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The second AuthResult argument is true; its status and code fields drive
                    // every branch below.
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Calls the private String overload, which sends the Alipay auth code to
                        // the backend; the public overloads only start a new authorization.
                        authAlipay(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        if (TextUtils.equals(resultStatus, "4000")) {
                            // resultStatus is checked before resultCode, so for example status
                            // 6001 reports 2001 even when a result code is also present.
                            ResultCallBack.resultCallBack("2000", "请确认支付宝是否安装", auth_type);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ResultCallBack.resultCallBack("2001", "用户中途取消", auth_type);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ResultCallBack.resultCallBack("2001", "网络连接出错", auth_type);
                        } else if (TextUtils.equals(authResult.getResultCode(), "1005")){
                            // Reached when resultStatus is none of 9000, 4000, 6001 or 6002, or
                            // when it is 9000 but the result code is not 200, for example status
                            // 9000 with code 1005.
                            ResultCallBack.resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", auth_type);
                        } else if (TextUtils.equals(authResult.getResultCode(), "202")) {
                            ResultCallBack.resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", auth_type);
                        } else {
                            // Any unmatched status is reported with code 2001 and the raw
                            // resultStatus string as the message.
                            ResultCallBack.resultCallBack("2001", resultStatus, auth_type);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Runs on the handler's thread and sends the auth code to the auth endpoint; the reply's code
     * is then routed to authToken or AuthorityActivity.
     */
    private void authAlipay(String code){
        try{
            //转码，并转UTF-8
            String param = "code=" + code + "&biz_type=token&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            // The whole query string is encoded, so "code=abc&biz_type=token" becomes
            // "code%3Dabc%26biz_type%3Dtoken"; the backend therefore receives one opaque string
            // and not separate fields.
            param = URLEncoder.encode(param, "UTF-8");

            String serverCertStr;
            // The build mode selects both the certificate and the base URL, so debug and release
            // builds talk to separate servers with matching keys.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // The encoded parameters are encrypted with the server certificate and signed with the
            // app key; the signature covers the same bytes that were encrypted.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // Base64.DEFAULT output can include line breaks, so both the signature and the
            // ciphertext are URL-encoded again before going into the form parameters.
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            final String serverCert = serverCertStr;
            // Only this request sets timeouts: 120000 ms (120 s) to connect and read, and 12000 ms
            // (12 s) to write.
            OkHttpUtils.post().url(baseUrl + "/v1/auth/alipay")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA").build()
                    .connTimeOut(120000).writeTimeOut(12000).readTimeOut(120000)   //设置超时
                    .execute(new StringCallback() {
                        // Transport failures report 3001; failures while handling the reply are
                        // caught separately and report 3002.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络异常
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Any parse, decryption or missing-key exception inside this block is
                            // reported as 3002, so a malformed reply never escapes the callback.
                            try{
                                //解码
                                String responseStr = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseStr);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // When encrypted is true the reply is an envelope to decrypt and
                                // verify; when it is false, biz_response is plain JSON carrying
                                // error_code and error_message.
                                if (encrypted){
                                    String bizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    // Decrypts with the app key, then checks the server's
                                    // signature over the decrypted bytes, so tampered content
                                    // reports 2002 before any field is read.
                                    byte[] decodeBizResponse = SSLUtils.privateKeyDec(Base64.decode(bizResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert, Base64.decode(bizResponseSign, Base64.DEFAULT), decodeBizResponse);
                                    if (!bVerify){
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    } else{
                                        String bizResString = new String(decodeBizResponse, "UTF-8");
                                        bizResString = URLDecoder.decode(bizResString, "UTF-8");
                                        JSONTokener bizJsonTokener = new JSONTokener(bizResString);
                                        JSONObject bizObject = (JSONObject)bizJsonTokener.nextValue();
                                        // A verify value other than 1 is turned into an error code
                                        // and message by Utils, and success is not checked.
                                        int verify = bizObject.getInt("verify");
                                        if (verify != 1){
                                            String errStr = Utils.getVerifyErrCode(verify);
                                            String msgStr = Utils.getVerifyErrInfo(verify);
                                            ResultCallBack.resultCallBack(errStr, msgStr, auth_type);
                                        } else {
                                            // Only verify == 1 and success == true lead on to the
                                            // returned code.
                                            boolean success = bizObject.getBoolean("success");
                                            if (!success) {
                                                ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                            } else {
                                                String code = bizObject.getString("code");

                                                // With identity data the code is always exchanged
                                                // for a token so getUserInfo can compare; otherwise
                                                // appTrust decides between the AuthorityActivity
                                                // page and a direct exchange.
                                                if (mUserName != null && mUserName.length() != 0 && mUserId != null && mUserId.length() != 0) {
                                                    //向后台换取access_token
                                                    authToken(code);
                                                } else {
                                                    // In trust mode the code is handed to
                                                    // AuthorityActivity in the bundle, with api_auth set
                                                    // to true, and no callback is made here.
                                                    if (DYRZManager.getInstance().getAppTrust()) {
                                                        //跳转授权页面
                                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("code", code);
                                                        bundle.putInt("auth_type", auth_type);
                                                        bundle.putBoolean("api_auth", true);
                                                        intent.putExtras(bundle);
                                                        mActivity.startActivity(intent);
                                                    } else {
                                                        //向后台换取access_token
                                                        authToken(code);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else{
                                    // Unencrypted replies are not signature-checked; the server's
                                    // error code is mapped through Utils.getServerErrCode before
                                    // the callback.
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener bizJsonTokener = new JSONTokener(bizResponse);
                                    JSONObject bizObject = (JSONObject)bizJsonTokener.nextValue();
                                    String error_code = bizObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }
                            } catch (Exception e){
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e1){
            // Covers exceptions thrown while encoding, encrypting or signing before the request is
            // sent.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e2){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    //对接后台
    private void authToken(String code){
        // Exchanges the code for an access token using the same envelope as authAlipay(String),
        // with Config.auth_token as the path and no custom timeouts.
        try{
            //转码utf-8
            String param = "code=" + code;
            param = URLEncoder.encode(param, "UTF-8");

            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "http://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            final String serverCert = serverCertStr;

            // The path is "/v1" followed by Config.auth_token.
            OkHttpUtils.post().url(baseUrl + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA").build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络异常
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                //解码
                                String responseStr = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseStr);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted){
                                    String bizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    byte[] decodeBizResponse = SSLUtils.privateKeyDec(Base64.decode(bizResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert, Base64.decode(bizResponseSign, Base64.DEFAULT), decodeBizResponse);
                                    if (!bVerify){
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    } else{
                                        String bizResString = new String(decodeBizResponse, "UTF-8");
                                        bizResString = URLDecoder.decode(bizResString, "UTF-8");
                                        JSONTokener bizJsonTokener = new JSONTokener(bizResString);
                                        JSONObject bizObject = (JSONObject)bizJsonTokener.nextValue();
                                        // This reply has no verify field to check; success alone
                                        // decides between 2003 and reading access_token.
                                        boolean success = bizObject.getBoolean("success");
                                        if (!success) {
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        } else {
                                            // getString throws if access_token is absent, which
                                            // the catch below reports as 3002.
                                            String token = bizObject.getString("access_token");

                                            // The same name-and-id test as in authAlipay(String);
                                            // when it fails, the flow ends here with code "0" and
                                            // the token.
                                            if (mUserName != null && mUserName.length() != 0 && mUserId != null && mUserId.length() != 0){
                                                getUserInfo(token);
                                            } else{
                                                // This overload of resultCallBack carries the token
                                                // as an extra argument along with code and message.
                                                ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
                                            }
                                        }
                                    }
                                } else{
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener bizJsonTokener = new JSONTokener(bizResponse);
                                    JSONObject bizObject = (JSONObject)bizJsonTokener.nextValue();
                                    String error_code = bizObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }
                            } catch (Exception e){
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e1){
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e2){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * Sends the access token and the transaction id, then compares the returned name and id_card
     * with the values supplied by the caller.
     */
    private void getUserInfo(String token){
        try {
            //转码utf-8
            String param = "access_token=" + token + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            // As in the other requests, the whole "access_token=...&transaction_id=..." string is
            // encoded into one value before encryption.
            param = URLEncoder.encode(param, "UTF-8");

            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "http://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            final String serverCert = serverCertStr;

            OkHttpUtils.post().url(baseUrl + "/v1" + Config.user_info)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA").build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络异常
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                //解码
                                String responseStr = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseStr);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted){
                                    String bizResponse = jsonObject.getString("biz_response");
                                    byte[] decodeBizResponse = SSLUtils.privateKeyDec(Base64.decode(bizResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    // Unlike the other two replies, an empty or null decryption
                                    // result is caught here and reported as 2007 before the
                                    // signature is checked.
                                    if (decodeBizResponse != null && decodeBizResponse.length != 0) {
                                        String bizResponseSign = jsonObject.getString("biz_response_sign");
                                        boolean bVerify = SSLUtils.verifySign(serverCert, Base64.decode(bizResponseSign, Base64.DEFAULT), decodeBizResponse);
                                        if (!bVerify) {
                                            ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        } else {
                                            String bizResString = new String(decodeBizResponse, "UTF-8");
                                            bizResString = URLDecoder.decode(bizResString, "UTF-8");
                                            JSONTokener bizJsonTokener = new JSONTokener(bizResString);
                                            JSONObject bizObject = (JSONObject) bizJsonTokener.nextValue();
                                            boolean success = bizObject.getBoolean("success");
                                            if (!success) {
                                                ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                            } else {

                                                String userJson = bizObject.getString("user");
                                                JSONObject userObject = (JSONObject) (new JSONTokener(userJson).nextValue());
                                                String nameStr = userObject.getString("name");

                                                String idCardStr = userObject.getString("id_card");

                                                // The comparison is exact and case-sensitive;
                                                // mUserName and mUserId are non-null here because
                                                // getUserInfo is only reached when both are
                                                // non-empty.
                                                if (mUserName.equals(nameStr) && mUserId.equals(idCardStr)) {
                                                    if (DYRZManager.getInstance().getAppTrust()) {
                                                        //跳转授权页面
                                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("token", token);
                                                        bundle.putInt("auth_type", auth_type);
                                                        bundle.putBoolean("api_auth", true);
                                                        intent.putExtras(bundle);
                                                        mActivity.startActivity(intent);
                                                    } else {
                                                        ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
                                                    }
                                                } else {
                                                    // On mismatch the token is still passed to the
                                                    // caller together with code 2008.
                                                    ResultCallBack.resultCallBack("2008", "身份信息比对失败", token, auth_type);
                                                }
                                            }
                                        }
                                    } else {
                                        // Reached when privateKeyDec returns null or zero bytes.
                                        ResultCallBack.resultCallBack("2007", "解数字信封失败", auth_type);
                                    }
                                } else{
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener bizJsonTokener = new JSONTokener(bizResponse);
                                    JSONObject bizObject = (JSONObject)bizJsonTokener.nextValue();
                                    String error_code = bizObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }
                            } catch (Exception e){
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e1){
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e2){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

}
