/*
 * Runs a two-stage identity check: the caller's name and ID number are submitted to one endpoint,
 * a face-capture screen is opened, and authFace later posts the captured face photo to a second
 * endpoint. Each request URL-encodes a query string, encrypts it with the server certificate's
 * public key, signs it with the app key and posts both as Base64. Each response is URL-decoded
 * and, when marked encrypted, decrypted with the app key and checked against the server signature
 * before its inner JSON is read. Every outcome reaches the caller through ResultCallBack. The
 * activity, name and ID stored by faceWithAlipayAuth are shared through the singleton, so authFace
 * relies on that method having run first.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.ui.widget.DYAlertDialog;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.facefr.server.in.CollectInfoInstance;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能：【通用接口】<br>
 *    人脸认证，未通过时可转支付宝认证
*/
public class AuthFaceWithAlipay {

    /**
     * Set by faceWithAlipayAuth and used later by authFace's callbacks to start AuthorityActivity
     * and show the dialog; it stays null until faceWithAlipayAuth passes the permission check.
     */
    private Activity mActivity=null;
    /**
     * Passed with every ResultCallBack call from this class; the AuthorityActivity launch in
     * authFace sends 3 instead of this value.
     */
    private Integer  auth_type=8;
    /**
     * Kept for authFace's request and for handing over to AuthAlipay when the user accepts the
     * fallback.
     */
    private String mIdNo=null;
    private String mName=null;

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an object whose construction it cannot yet see as
     * finished.
     */
    private static volatile AuthFaceWithAlipay mAuthFA = null;

    /**
     * Private so that getInstance is the only way to get an instance, which keeps the stored
     * fields in one shared object.
     */
    private AuthFaceWithAlipay(){

    }

    /**
     * The outer check skips locking once the instance exists; the inner check, made while holding
     * the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static AuthFaceWithAlipay getInstance(){
        if (mAuthFA == null) {
            synchronized (AuthFaceWithAlipay.class){
                if (mAuthFA == null) {
                    mAuthFA = new AuthFaceWithAlipay();
                }
            }
        }
        return mAuthFA;
    }

    /**
     * Fails fast with 4000 when the camera permission is missing; it does not request the
     * permission. Otherwise it stores the inputs, fires the identity submission asynchronously and
     * starts the capture screen at once, without waiting for that submission's result.
     */
    public void faceWithAlipayAuth(Activity activity,String name,String identify){

        // Runtime permissions exist only from API 23; below that, permissions are granted at
        // install time, so the check is skipped.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ResultCallBack.resultCallBack("4000", "摄像头权限未开启", auth_type);
                return;
            }
        }

        // These overwrite any values from an earlier call; authFace reads whatever was stored
        // last.
        mActivity = activity;
        mName = name;
        mIdNo = identify;

        //1.提交身份信息
        authFaceID(name,identify);

        // 2.人脸认证
        Intent intent = new Intent(mActivity, FacePictureActivity.class);
        // The capture screen receives auth_type (8) and the raw ID number as extras.
        Bundle bundle = new Bundle();
        bundle.putInt("auth_type", auth_type);
        bundle.putString("idCard", identify);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }


    /**
     * Posts name, ID and transaction id to /v1/auth/facefs. Only failures produce a callback here:
     * when verify is 1 and success is true, nothing is reported, and the flow continues through
     * the capture screen.
     */
    private void authFaceID(String name,String identify) {
        try {

            // The values are joined raw and the whole string, separators included, is encoded once
            // on the next line; for example "name=A&id_card=1" becomes "name%3DA%26id_card%3D1".
            String params_info = "name=" + name + "&id_card=" + identify + "&transaction_id="+ DYRZManager
                    .getInstance().getTransactionId() + "&client_type=android";
            String bizContent =  URLEncoder.encode(params_info, "UTF-8");

            // The debug build uses the test certificate. The same string is used to encrypt the
            // request and, captured by the callback, to verify the response signature.
            String server_cert_str;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                server_cert_str = Constants.server_cert_t;
            }else{
                server_cert_str = Constants.server_cert;
            }

            //加密信息
            byte[] cipher = SSLUtils.publicKeyEnc(
                    server_cert_str,
                    bizContent.getBytes());

            //签名
            byte[] signBytes = SSLUtils.sign(bizContent.getBytes(), DYRZSDK.getInstance().getAppKey());

            // The Base64 text is URL-encoded again before being added, so '+', '/', '=' and the
            // line breaks that Base64.DEFAULT inserts travel as percent escapes.
            String sign = Base64.encodeToString(signBytes, Base64.DEFAULT);
            String params = Base64.encodeToString(cipher, Base64.DEFAULT);

            // The base address depends on the build type; the endpoint path is appended when the
            // request is built.
            String url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                url = "http://203.0.113.10/sp";
            }else{
                url = "https://auth.example";
            }

            // The timeouts are in milliseconds: 180000 is three minutes for connect and read, and
            // 18000 is eighteen seconds for write.
            OkHttpUtils
                .post()
                .url(url + "/v1/auth/facefs")
                .addParams("app_id", DYRZSDK.getInstance().getAppID())
                .addParams("charset","UTF-8")
                .addParams("channel", "app")
                .addParams("sign", URLEncoder.encode(sign,"UTF-8"))
                .addParams("sign_alg", "SHA256withRSA")
                .addParams("params", URLEncoder.encode(params,"UTF-8"))
                .addParams("enc_alg", "RSA")
                .build()
                .connTimeOut(180000)
                .writeTimeOut(18000)
                .readTimeOut(180000)
                .execute(new StringCallback() {
                // Any transport failure, whatever its cause, is reported as 3001.
                @Override
                public void onError(Call call, Exception e, int id) {
                    ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                }

                @Override
                public void onResponse(String response, int id) {

                    // Any exception while handling the body is reported as 3002. This covers a
                    // top-level value that is not a JSON object (ClassCastException), a missing
                    // key, a failed decryption and bad Base64.
                    try {
                        // The whole body is URL-decoded before parsing, so the server may send it
                        // percent-encoded.
                        String responseStr = URLDecoder.decode(response,"UTF-8");

                        JSONTokener jsonTokener = new JSONTokener(responseStr);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // The flag chooses the branch: true means a decrypt-and-verify result,
                        // false means a plain error object in biz_response.
                        boolean encrypted=jsonObject.getBoolean("encrypted");
                        if(encrypted){
                            String biz_response = jsonObject.getString("biz_response");
                            String biz_response_sign = jsonObject.getString("biz_response_sign");

                            // Decryption uses the app key. The signature is then checked over the
                            // decrypted bytes, so decryption must come first.
                            byte []byResponse = SSLUtils.privateKeyDec(
                                    Base64.decode(biz_response,Base64.DEFAULT),
                                    DYRZSDK.getInstance().getAppKey()
                            );

                            boolean bVerify = SSLUtils.verifySign(
                                    server_cert_str,
                                    Base64.decode(biz_response_sign,Base64.DEFAULT),
                                    byResponse
                            );

                            // The decrypted plaintext is itself URL-encoded, so it is decoded once
                            // more before parsing.
                            if(bVerify){
                                String biz_str = new String(byResponse,"UTF-8");
                                biz_str = URLDecoder.decode(biz_str,"UTF-8");

                                JSONTokener biz_tokener = new JSONTokener(biz_str);
                                JSONObject biz_object = (JSONObject) biz_tokener.nextValue();
                                // A verify value of 1 means the check passed, and then only
                                // success == false is reported, as 2003. Any other value is mapped
                                // to a code and message by Utils.
                                int iVerify = biz_object.getInt("verify");
                                if(iVerify == 1){
                                    if(!biz_object.getBoolean("success")){
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                    }
                                }else{
                                    ResultCallBack.resultCallBack(Utils.getVerifyErrCode(iVerify), Utils.getVerifyErrInfo(iVerify), auth_type);
                                }
                            }else{
                                ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                            }
                        }else{
                            // In the plain branch, biz_response holds a JSON string. Its
                            // error_code is translated by Utils.getServerErrCode, and
                            // error_message is passed through unchanged.
                            String bizContent=jsonObject.getString("biz_response");

                            JSONTokener biz_tokener = new JSONTokener(bizContent);
                            JSONObject biz_object = (JSONObject) biz_tokener.nextValue();

                            String errCode = biz_object.getString("error_code");
                            errCode = Utils.getServerErrCode(errCode);

                            String errMsg = biz_object.getString("error_message");
                            ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                        }
                    } catch (Exception e) {
                        ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                    }
                }
            });

        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Needs captured liveness data, otherwise it reports 1004. It sends the stored name and ID
     * with the photo to /v1/auth/facess, then either hands the returned code on, offers
     * AuthAlipay, or reports the failure.
     */
    public void authFace(){

        if(CollectInfoInstance.getInstance() == null){//如果没有活体数据，直接返回数据异常
            ResultCallBack.resultCallBack("1004", "活体数据异常",auth_type);
            return;
        }

        try {
            // The photo's Base64 is embedded in the query string, so it is URL-encoded with the
            // rest and then encrypted as part of the same payload.
            String params_info = "name=" + mName + "&id_card=" + mIdNo + "&face_photo=" + CollectInfoInstance.getInstance().getStrPhotoBase64() + "&transaction_id="+ DYRZManager
                    .getInstance().getTransactionId() + "&client_type=android";
            String bizContent =  URLEncoder.encode(params_info, "UTF-8");

            // These are the same debug/release choices as in authFaceID; the certificate string is
            // captured by the callback for signature verification.
            String server_cert_str;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                server_cert_str = Constants.server_cert_t;
            }else{
                server_cert_str = Constants.server_cert;
            }

            //加密信息
            byte[] cipher = SSLUtils.publicKeyEnc(
                    server_cert_str,
                    bizContent.getBytes());

            //签名
            byte[] signBytes = SSLUtils.sign(bizContent.getBytes(), DYRZSDK.getInstance().getAppKey());

            String sign = Base64.encodeToString(signBytes, Base64.DEFAULT);
            String params = Base64.encodeToString(cipher, Base64.DEFAULT);

            String url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                url = "http://203.0.113.10/sp";
            }else{
                url = "https://auth.example";
            }

            // This request uses the same envelope and timeouts as authFaceID; only the path and
            // payload differ.
            OkHttpUtils
                .post()
                .url(url + "/v1/auth/facess")
                .addParams("app_id", DYRZSDK.getInstance().getAppID())
                .addParams("charset","UTF-8")
                .addParams("channel", "app")
                .addParams("sign", URLEncoder.encode(sign,"UTF-8"))
                .addParams("sign_alg", "SHA256withRSA")
                .addParams("params", URLEncoder.encode(params,"UTF-8"))
                .addParams("enc_alg", "RSA")
                .build()
                .connTimeOut(180000)
                .writeTimeOut(18000)
                .readTimeOut(180000)
                .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ResultCallBack.resultCallBack("3001", "网络异常",auth_type);
                }

                @Override
                public void onResponse(String response, int id) {

                    try {
                        String responseStr = URLDecoder.decode(response,"UTF-8");

                        // The envelope is handled exactly as in authFaceID: URL-decode, read the
                        // encrypted flag, then decrypt and verify.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                        boolean encrypted=jsonObject.getBoolean("encrypted");
                        if(encrypted){
                            String biz_response = jsonObject.getString("biz_response");
                            String biz_response_sign = jsonObject.getString("biz_response_sign");

                            byte []byResponse = SSLUtils.privateKeyDec(
                                    Base64.decode(biz_response,Base64.DEFAULT),
                                    DYRZSDK.getInstance().getAppKey()
                            );

                            boolean bVerify = SSLUtils.verifySign(
                                    server_cert_str,
                                    Base64.decode(biz_response_sign,Base64.DEFAULT),
                                    byResponse
                            );

                            if(!bVerify){
                                ResultCallBack.resultCallBack("2002", "验签错误",auth_type);
                            }else{
                                String biz_str = new String(byResponse,"UTF-8");
                                biz_str = URLDecoder.decode(biz_str,"UTF-8");
                                JSONObject bizContent = (JSONObject) new JSONTokener(biz_str).nextValue();

                                int iVerify = bizContent.getInt("verify");
                                // On success the returned code goes one of two ways. When
                                // getAppTrust is true, AuthorityActivity receives it with
                                // auth_type 3 and api_auth false, and no callback is made here.
                                // Otherwise authToken exchanges the code for a token.
                                if(iVerify == 1){
                                    //认证通过
                                    if(bizContent.getBoolean("success")){

                                        String code = bizContent.getString("code");
                                        if(DYRZManager.getInstance().getAppTrust()){
                                            Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("code", code);
                                            bundle.putInt("auth_type", 3);
                                            bundle.putBoolean("api_auth",false);
                                            intent.putExtras(bundle);
                                            mActivity.startActivity(intent);
                                        }else{
                                            authToken(code);
                                        }
                                    }
                                    else{

                                        ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type);
                                    }
                                }
                                else{

                                    // Similarity arrives as a string. A non-numeric value throws
                                    // NumberFormatException, which the outer handler reports as
                                    // 3002.
                                    int iSimilarity = Integer.valueOf(bizContent.getString("similarity"));

                                    //不小于400，人脸不匹配，但相似度较高，支付宝认证
                                    if(iSimilarity >= 400){
                                        //提示支付宝认证
                                        new DYAlertDialog(mActivity).builder()
                                                .setTitle(null)
                                                .setMessage("您的人脸识别认证未通过，是否通过支付宝认证").setNegativeButton("否", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // "否" reports the same verify error as the
                                                // low-similarity branch, but without a photo.
                                                String errStr = Utils.getVerifyErrCode(iVerify);

                                                String msgStr = Utils.getVerifyErrInfo(iVerify);

                                                ResultCallBack.resultCallBack(errStr, msgStr,auth_type);
                                            }
                                        }).setPositiveButton("是", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // "是" hands the stored activity, name and ID to a
                                                // new AuthAlipay, and no callback is made from here.
                                                AuthAlipay alipay = new AuthAlipay();
                                                alipay.authAlipay(mActivity,mName,mIdNo);
                                            }
                                        }).show();
                                    }else{//反馈失败结果，携带人脸图片
                                        // When similarity is below 400, for example 399, the
                                        // failure is reported with the photo. When it is 400 or
                                        // more, for example 450, the dialog above is shown
                                        // instead.
                                        String errStr = Utils.getVerifyErrCode(iVerify);
                                        String msgStr = Utils.getVerifyErrInfo(iVerify);

                                        // The empty string is sent when no selected buffer exists.
                                        // NO_WRAP gives a single-line Base64, unlike the DEFAULT
                                        // used for request fields.
                                        String strPhoto = "";
                                        byte []selBuf = CollectInfoInstance.getInstance().getSelBuffer();
                                        if(selBuf != null && selBuf .length > 0){
                                            strPhoto = Base64.encodeToString(selBuf,Base64.NO_WRAP);
                                        }

                                        // This overload adds the photo as a fourth argument after
                                        // auth_type.
                                        ResultCallBack.resultCallBack(errStr, msgStr,auth_type,strPhoto);
                                    }
                                }
                            }
                        }else{

                            String bizContent = jsonObject.getString("biz_response");
                            JSONObject contObj = (JSONObject) new JSONTokener(bizContent).nextValue();

                            String errCode = contObj.getString("error_code");
                            errCode = Utils.getServerErrCode(errCode);

                            String errMsg = contObj.getString("error_message");
                            ResultCallBack.resultCallBack(errCode, errMsg,auth_type);
                        }
                    } catch (Exception e) {
                        ResultCallBack.resultCallBack("3002", "系统异常",auth_type);
                    }
                }
            });

        } catch (JSONException e) {
            // Failures while building the request are reported here and never reach the network: a
            // JSONException as 3003, anything else (such as an unsupported encoding or a signing
            // error) as 3002.
            ResultCallBack.resultCallBack("3003", "数据异常",auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常",auth_type);
        }
    }

    //获取token
    private void authToken(String strCode) {
        // Exchanges the code from a successful face check for an access token through
        // Config.auth_token. It reports "0" with the token on success; otherwise it uses the same
        // error codes as the other requests.
        try {

            // Only the code is sent; unlike the other two requests, there is no transaction id or
            // client type.
            String params_info = "code=" + strCode;
            String bizContent =  URLEncoder.encode(params_info, "UTF-8");

            String server_cert_str;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                server_cert_str = Constants.server_cert_t;
            }else{
                server_cert_str = Constants.server_cert;
            }

            //加密信息
            byte[] cipher = SSLUtils.publicKeyEnc(
                    server_cert_str,
                    bizContent.getBytes());

            //签名
            byte[] signBytes = SSLUtils.sign(bizContent.getBytes(), DYRZSDK.getInstance().getAppKey());

            String sign = Base64.encodeToString(signBytes, Base64.DEFAULT);
            String params = Base64.encodeToString(cipher, Base64.DEFAULT);

            String url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                url = "http://203.0.113.10/sp";
            }else{
                url = "https://auth.example";
            }

            // No timeouts are set on this request, so the library's defaults apply.
            OkHttpUtils
                .post()
                .url(url + "/v1" + Config.auth_token)
                .addParams("app_id", DYRZSDK.getInstance().getAppID())
                .addParams("charset","UTF-8")
                .addParams("channel", "app")
                .addParams("sign", URLEncoder.encode(sign,"UTF-8"))
                .addParams("sign_alg", "SHA256withRSA")
                .addParams("params", URLEncoder.encode(params,"UTF-8"))
                .addParams("enc_alg", "RSA")
                .build()
                .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ResultCallBack.resultCallBack("3001", "网络异常",auth_type);
                }

                @Override
                public void onResponse(String response, int id) {

                    try {
                        String responseStr = URLDecoder.decode(response,"UTF-8");

                        JSONTokener jsonTokener = new JSONTokener(responseStr);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        boolean encrypted=jsonObject.getBoolean("encrypted");
                        if(encrypted){
                            String biz_response = jsonObject.getString("biz_response");
                            String biz_response_sign = jsonObject.getString("biz_response_sign");

                            byte []byResponse = SSLUtils.privateKeyDec(
                                    Base64.decode(biz_response,Base64.DEFAULT),
                                    DYRZSDK.getInstance().getAppKey()
                            );

                            boolean bVerify = SSLUtils.verifySign(
                                    server_cert_str,
                                    Base64.decode(biz_response_sign,Base64.DEFAULT),
                                    byResponse
                            );

                            // A signature that does not match the decrypted bytes is reported as
                            // 2002 before any inner field is read.
                            if(!bVerify){
                                ResultCallBack.resultCallBack("2002", "验签错误",auth_type);
                            }else{
                                String biz_str = new String(byResponse,"UTF-8");
                                biz_str = URLDecoder.decode(biz_str,"UTF-8");

                                JSONObject bizContent = (JSONObject) new JSONTokener(biz_str).nextValue();
                                //认证通过
                                if(bizContent.getBoolean("success")){
                                    // The success overload takes the token third and auth_type
                                    // fourth, the reverse of the photo overload's order.
                                    String token = bizContent.getString("access_token");
                                    ResultCallBack.resultCallBack("0", "认证成功", token,auth_type);
                                }
                                else{

                                    ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type);
                                }
                            }
                        }else{

                            String bizContent = jsonObject.getString("biz_response");

                            JSONObject contObj = (JSONObject) new JSONTokener(bizContent).nextValue();

                            // The plain-branch error handling is the same as in the other two
                            // requests.
                            String errCode = contObj.getString("error_code");
                            errCode = Utils.getServerErrCode(errCode);

                            String errMsg = contObj.getString("error_message");

                            ResultCallBack.resultCallBack(errCode, errMsg,auth_type);
                        }
                    } catch (Exception e) {
                        ResultCallBack.resultCallBack("3002", "系统异常",auth_type);
                    }
                }
            });

        } catch (JSONException e) {
            ResultCallBack.resultCallBack("3003", "数据异常",auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常",auth_type);
        }
    }
}
