/*
 * Runs a two-step mobile-number identity check against a remote service and reports failures and
 * the final token through ResultCallBack with auth type 1. The public authMobile stores the
 * caller's Context and passes the name, ID number, phone number and the DYRZManager transaction id
 * to the private overload. That overload builds a query string, URL-encodes it, encrypts and signs
 * it, and posts it asynchronously; the certificate and endpoint are chosen by build type. A
 * verified reply carries a code: trusted apps hand it to AuthorityActivity, and other apps pass it
 * to authToken, which repeats the same signed exchange to obtain an access token. mContext is only
 * set by the public method, so that method must run before any reply tries to open the activity.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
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

/**
 * 描述： 手机号认证实现
 */
public class AuthMobile {

    /**
     * 认证方式
     */
    private Integer auth_type = 1 ;

    /**
     * Read later inside the response callback to start AuthorityActivity, so it has to outlive the
     * asynchronous request.
     */
    private Context mContext;

    /**
     * @param context 调用者上下文
     * @param name 真实姓名
     * @param idNo 身份证号
     * @param mobileNo 手机号码
     * */
    public void authMobile(Context context, String name, String idNo, String mobileNo){
        // Stored before the request is sent because the reply is handled later, on a callback that
        // has no other access to a Context.
        mContext = context;
        // The transaction id is read from the DYRZManager singleton at call time, not cached in
        // this object.
        authMobile(name,idNo,mobileNo, DYRZManager.getInstance().getTransactionId());
    }

    /*
    * 手机号认证服务，联网认证
    * */
    private void authMobile(String name, String idNo, String mobileNo, String transID){
        try{
            // The whole pair string is URL-encoded on the next line, not each value, so for
            // example "name=Li&id_card=1" becomes "name%3DLi%26id_card%3D1" before encryption.
            String param = "name=" + name + "&id_card=" + idNo + "&mobile_num=" + mobileNo + "&transaction_id=" + transID ;
            String param_encode = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            // The debug check picks the test certificate here and the test endpoint below; the
            // same certificate is later used to verify the reply's signature, so certificate,
            // endpoint and verification always belong to one environment.
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;//根据环境选择正式证书/测试证书
            }else{
                serverCertStr = Constants.server_cert;
            }
            // URLEncoder output is pure ASCII, so getBytes with the platform charset yields the
            // same bytes on any device; these bytes are both encrypted here and signed on the next
            // line.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param_encode.getBytes());
            // The signature covers the same encoded bytes that were encrypted, so the server can
            // check it against the plaintext it decrypts.
            String signData = Base64.encodeToString(SSLUtils.sign(param_encode.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            // Base64.DEFAULT wraps lines every 76 characters and uses '+', '/' and '=', so both
            // Base64 strings are URL-encoded again when added as form fields.
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.20/sp";//根据环境选择正式接口/测试接口
            }else{
                baseUrl = "https://auth.service.example";
            }
            // Copied to a final local so the anonymous callback can capture it for signature
            // verification.
            final String verifyCert = serverCertStr;//验签使用的服务端证书
            // The post is asynchronous: this method returns at once and every outcome arrives in
            // the callback. Connect and read timeouts are 120000 ms (two minutes); the write
            // timeout is 12000 ms.
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1/auth/mobile")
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
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures such as timeouts or no connection are reported as
                            // 3001 without looking at any body.
                            ResultCallBack.resultCallBack("3001","网络异常",auth_type);//网络异常
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                // The whole body is URL-decoded before JSON parsing; its top-level
                                // "encrypted" flag decides between the success envelope and a
                                // plain error.
                                String responseDecode = URLDecoder.decode(response,"UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseDecode);
                                // If the top-level value is not an object, the cast throws and the
                                // catch below reports 3002.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                final boolean encrypted = jsonObject.getBoolean("encrypted");
                                // encrypted=true means biz_response holds Base64 ciphertext for
                                // this app's key and biz_response_sign holds the server's
                                // signature over the decrypted bytes.
                                if(encrypted){
                                    final String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // The reply is decrypted with the app key first, because the
                                    // signature is checked against the plaintext rather than the
                                    // ciphertext.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){//验签失败
                                        // On a bad signature the decrypted content is discarded
                                        // and only 2002 is reported.
                                        ResultCallBack.resultCallBack("2002","验签错误",auth_type);//验签错误
                                    }else{
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        // The inner payload is URL-encoded a second time by the
                                        // server, so it is decoded again before parsing.
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        int iVerify = responseJsonObject.getInt("verify");
                                        // Only verify == 1 passes; any other value is mapped
                                        // through Utils, for example verify=2 reports
                                        // getVerifyErrCode(2) with getVerifyErrInfo(2).
                                        if(iVerify != 1){//认证不通过
                                            String errStr = Utils.getVerifyErrCode(iVerify);
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            ResultCallBack.resultCallBack(errStr,msgStr,auth_type);
                                        }else {
                                            // success is checked only after the identity check
                                            // itself has passed; false is reported as 2003.
                                            boolean bSuc = responseJsonObject.getBoolean("success");
                                            if(!bSuc){//实名认证处理失败
                                                ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type);//实名认证处理失败
                                            }else{//流转授权码获取成功
                                                final String code = responseJsonObject.getString("code");//CODE码
                                                // For a trusted app no callback fires here: the code
                                                // goes to AuthorityActivity with auth_type 1 and
                                                // api_auth true. Other apps exchange it directly for
                                                // a token.
                                                if(DYRZManager.getInstance().getAppTrust()){//可信应用直接跳转
                                                    //开启授权页面
                                                    Intent intent = new Intent(mContext,AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code",code);
                                                    bundle.putInt("auth_type",auth_type);
                                                    bundle.putBoolean("api_auth",true);
                                                    intent.putExtras(bundle);
                                                    // Uses the Context stored by the public authMobile,
                                                    // since the callback has none of its own.
                                                    mContext.startActivity(intent);
                                                }else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    // encrypted=false carries a plain JSON error whose error_code
                                    // is mapped through Utils.getServerErrCode, while
                                    // error_message is passed through unchanged.
                                    final String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    final String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    final String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode,errMsg,auth_type);
                                }
                            }catch (Exception e){
                                // Any failure inside the callback, such as a missing key, bad
                                // Base64, a failed decryption or a failed cast, collapses into
                                // 3002.
                                ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
                            }
                        }
                    });
        }catch (JSONException e){
            ResultCallBack.resultCallBack("3003","数据异常",auth_type);
        }catch (Exception e){
            // Only failures while preparing the request land here; errors in the reply are handled
            // inside the callback.
            ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
        }
    }


    /*
    * 认证CODE后获取token
    * */
    private void authToken(String code){
        // Sends only the code through the same encrypt, sign, post and verify envelope and reports
        // the access token on success.
        try{
            // For example, code "abc" becomes "code=abc", and then "code%3Dabc" after encoding.
            String param = "code=" + code ;
            String param_encode = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;//根据环境选择正式证书/测试证书
            }else{
                serverCertStr = Constants.server_cert;
            }
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param_encode.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param_encode.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.20/sp";
            }else{
                baseUrl = "https://auth.service.example";
            }
            final String verifyCert = serverCertStr;//验签使用的服务端证书
            // The endpoint path comes from Config.auth_token under /v1. No timeouts are set here,
            // so the library defaults apply instead of the two-minute values used above.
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
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001","网络异常",auth_type);//网络异常
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                String responseDecode = URLDecoder.decode(response,"UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseDecode);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // Same envelope as the first step, but this reply has no verify
                                // field; only success is checked.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if(encrypted){
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){//验签失败
                                        ResultCallBack.resultCallBack("2002","验签错误",auth_type);//验签错误
                                    }else{
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        boolean bSuc = responseJsonObject.getBoolean("success");
                                        if(!bSuc){//实名认证处理失败
                                            ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type);//实名认证处理失败
                                        }else{//成功,返回token
                                            String token = responseJsonObject.getString("access_token");//授权token
                                            // The only success report in this flow: code "0" with
                                            // the token, using the four-argument overload.
                                            ResultCallBack.resultCallBack("0","认证成功",token,auth_type);//返回认证成功
                                        }
                                    }
                                }else{
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode,errMsg,auth_type);
                                }
                            }catch (Exception e){
                                ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
                            }
                        }
                    });
        }catch (JSONException e){
            // Like the first step, preparation errors map to 3003 for JSON problems and 3002 for
            // anything else.
            ResultCallBack.resultCallBack("3003","数据异常",auth_type);
        }catch (Exception e){
            ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
        }
    }

}
