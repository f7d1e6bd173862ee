/*
 * Finishes a two-step server authentication from the JSON passed in the "data" intent extra. It
 * posts the user and access token to /v1/auth/eshimin and gets back a code, which goes either to
 * AuthorityActivity or to authToken to be traded for an access token. Both requests use the same
 * envelope: the URL-encoded query string is RSA-encrypted with the certificate for the current
 * build, signed with the app key, then Base64- and URL-encoded. Replies are decrypted with the app
 * key and checked against the same certificate. Failures go to ResultCallBack with numeric codes;
 * success reports code 0 with the token.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EShiMinResultActivity extends BaseActivity {

    /**
     * Passed with every ResultCallBack call and to AuthorityActivity, so the receiver can tell
     * which flow produced the result.
     */
    private Integer auth_type = 7;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this,"layout","activity_eshi_min_result"));
    }

    @Override
    protected void initializeViews() {
        // Registered under the local class name, which is the same key onPause uses to remove it.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    @Override
    protected void initializeData() {
        // The flow starts as soon as the screen is set up; no user input is needed.
        getEShiMinAppResult();
    }

    /**
     * Expects the extra to be a JSON object with string fields user and access_token. A missing
     * extra reports 1009; bad JSON or a missing field reports 3003. No request is sent in either
     * case.
     */
    private void getEShiMinAppResult(){
        String data = getIntent().getStringExtra("data");
        if(data == null){
            ResultCallBack.resultCallBack("1009", "返回数据为空", auth_type);
        }
        else{
            try {
                JSONObject jsnData = new JSONObject(data);
                // getString throws JSONException when a key is absent, so a missing user or
                // access_token ends in the catch below.
                final String user = jsnData.getString("user");
                final String access_token = jsnData.getString("access_token");
                authEShiMin(user, access_token);
            } catch (JSONException e) {
                ResultCallBack.resultCallBack("3003", "json数据为空", auth_type);
            }
        }
    }

    /**
     * First step. It sends the user's credentials with the transaction id and hands the code in
     * the reply to AuthorityActivity or authToken.
     */
    private void authEShiMin(String username, String token){
        try {
            // The whole query string is encoded once, as a unit, on the next line. For example,
            // "username=a&token=b" becomes "username%3Da%26token%3Db" before encryption.
            String param = "username=" + username + "&token=" + token + "&transaction_id="
                    + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            param = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            // Debug builds use the test certificate and the test base URL chosen below. The same
            // certificate is kept in serverCert to verify the reply, so request and reply always
            // use the same key set.
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }
            else {
                serverCertStr = Constants.server_cert;
            }
            // After URL encoding the string is plain ASCII, so getBytes gives the same bytes under
            // any default charset. The ciphertext and the signature are therefore both built from
            // identical plaintext bytes.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // Base64.DEFAULT can produce '+', '/', '=' and line breaks. That is why sign and
            // params are URL-encoded again when added as form fields.
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(),
                    DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT); // Base64 + UrlEncode
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT); // Base64 + UrlEncode
            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.10/sp";
            }
            else {
                baseUrl = "https://auth.example";
            }
            // Effectively final copy so the anonymous callback can read the certificate chosen
            // above.
            final String serverCert = serverCertStr;
            // Connect and read timeouts are 120000 ms (two minutes); the write timeout is 12000 ms
            // (twelve seconds).
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1/auth/eshimin")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The body is URL-decoded before parsing. If nextValue returns
                                // anything but an object, the cast throws, and the catch below
                                // reports 3002.
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // When encrypted is true, biz_response holds an encrypted, signed
                                // payload. When it is false, biz_response holds a plain JSON error
                                // object.
                                boolean encOrNot = jsonObject.getBoolean("encrypted");
                                if(encOrNot){
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // Decryption must come first, because the signature is checked
                                    // over the decrypted bytes, not the Base64 text.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse,
                                            Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert,
                                            Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    }
                                    else {
                                        // The decrypted payload is itself URL-encoded JSON,
                                        // mirroring how the request was encoded, so it is decoded
                                        // before parsing.
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseTokener.nextValue();
                                        // Any verify value other than 1 is mapped by Utils to an
                                        // error code and message, and the success field is then
                                        // never read.
                                        int iVerify = responseJsonObject.getInt("verify");
                                        if(iVerify != 1){
                                            String errStr = Utils.getVerifyErrCode(iVerify);
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            ResultCallBack.resultCallBack(errStr, msgStr, auth_type);
                                        }
                                        else {
                                            // success is only checked after verify equals 1;
                                            // success false reports 2003.
                                            boolean bSuccess = responseJsonObject.getBoolean("success");
                                            if(!bSuccess){
                                                ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                            }
                                            else {
                                                String code = responseJsonObject.getString("code");
                                                // With app trust set, the code goes to
                                                // AuthorityActivity with api_auth true and nothing
                                                // is reported here. Otherwise authToken trades the
                                                // code for a token.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(EShiMinResultActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code); // 授权码
                                                    bundle.putInt("auth_type", auth_type);
                                                    bundle.putBoolean("api_auth", true); // API认证
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);

                                                } else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // In the plain error branch, error_code is translated through
                                    // Utils.getServerErrCode, while error_message is passed on as
                                    // the server sent it.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                }
                            } catch (Exception e) {
                                // Any failure inside the reply handling ends here as 3002,
                                // including bad Base64, failed decryption, a missing field or a
                                // failed cast.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e) {
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            // Encoding or crypto errors while building the request end here as 3002, and no
            // request is sent.
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * Second step: trades the code for an access token. The envelope is the same as in
     * authEShiMin, but the path comes from Config.auth_token and no timeouts are set, so
     * OkHttpUtils defaults apply.
     */
    private void authToken(String code){
        try {
            String param = "code=" + code;
            // For example, "code=abc" becomes "code%3Dabc" before it is encrypted and signed.
            param = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }
            else {
                serverCertStr = Constants.server_cert;
            }
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(),
                    DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT); // Base64 + UrlEncode
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT); // Base64 + UrlEncode
            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.10/sp";
            }
            else {
                baseUrl = "https://auth.example";
            }
            // Effectively final copy of the certificate, used by the callback to verify the reply.
            final String serverCert = serverCertStr;
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A request failure reported by OkHttpUtils becomes 3001, as in
                            // authEShiMin.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encOrNot = jsonObject.getBoolean("encrypted");
                                // Same envelope handling as authEShiMin: encrypted replies are
                                // decrypted and verified, and plain ones carry an error object.
                                if(encOrNot){
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse,
                                            Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert,
                                            Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    }
                                    else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseTokener.nextValue();
                                        // Unlike the first step, this reply has no verify field;
                                        // only success decides the outcome.
                                        boolean bSuccess = responseJsonObject.getBoolean("success");
                                        if(!bSuccess){
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        }
                                        else {
                                            String token = responseJsonObject.getString("access_token");
                                            // The only path in this step that reports success;
                                            // this overload also carries the access token.
                                            ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
                                        }
                                    }
                                }
                                else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    // Server error codes are translated the same way as in the
                                    // first step.
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                }
                            } catch (Exception e) {
                                // Decoding, decryption, missing fields and cast failures all
                                // report 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e) {
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting AuthorityActivity pauses this screen without finishing it, so it stays
        // registered. It is only removed from ActivityManager when it is really closing.
        if(isFinishing()){
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }
}
