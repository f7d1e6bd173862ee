/*
 * Runs a face-photo identity check (name, ID number and face photo) through a lazily created
 * singleton that reports with auth type 10. authUserInfo checks camera and storage permissions on
 * API 23 and above, stores the context, name and ID in the singleton, and opens
 * DYTakePhotoActivity. authUser reads the photo from dyfacePhoto.data, then builds, encrypts,
 * signs and posts the request and handles the verified reply. Trusted apps receive
 * AuthorityActivity with api_auth false; other apps go through authToken to obtain the access
 * token. Because state lives in one shared instance, authUserInfo must run before authUser, and a
 * later authUserInfo call overwrites the stored name and ID.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.DYTakePhotoActivity;
import com.garlator.dyrz.utils.DYFileUtil;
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
 * 描述： 个人三要素认证实现
 */
public class AuthUserInfo {

    /**
     * volatile is required for the double-checked lock in getInstance, so that no thread can see a
     * reference to a partly constructed instance.
     */
    private static volatile AuthUserInfo mAuthUser = null;

    /**
     * 认证方式
     */
    private Integer auth_type = 10 ;

    /**
     * Set by authUserInfo and read by authUser and its callbacks. Because the object is a
     * singleton, this state is shared by every caller.
     */
    private Context mContext;
    private String mName;
    private String mIdNo;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private AuthUserInfo() {}

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static AuthUserInfo getInstance() {
        // 双重校验锁
        if (mAuthUser == null) {
            synchronized (AuthUserInfo.class) {
                if (mAuthUser == null) {
                    mAuthUser = new AuthUserInfo();
                }
            }
        }
        return mAuthUser;
    }

/**
 * @param context 调用者上下文
 * @param name 真实姓名
 * @param idNo 身份证号
 * */

    public void authUserInfo(Context context, String name, String idNo){
        //权限检查，摄像头，读写SD卡权限
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {//6.0支持动态权限处理
            // The runtime check applies only above API 22, i.e. from API 23. A missing camera
            // permission reports 4000 and returns before any state is stored or the photo screen
            // opens.
            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA")
                    != PackageManager.PERMISSION_GRANTED) {
                ResultCallBack.resultCallBack("4000","摄像头权限未开启",auth_type);
                return ;
            }
            // 4001 is reported only when read and write are both ungranted; if either one is
            // granted, the flow continues.
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                            != PackageManager.PERMISSION_GRANTED ) {
                ResultCallBack.resultCallBack("4001","存储读写权限未开启",auth_type);
                return ;
            }
        }
        // Stored only after the permission checks pass, so a refused call leaves the previous name
        // and ID in place.
        mContext = context;
        mName = name;
        mIdNo = idNo;
        //开启拍照界面
        Intent intent=new Intent(context,DYTakePhotoActivity.class);
        // This only opens the photo screen; the server request starts later, when authUser is
        // called and dyfacePhoto.data has content.
        context.startActivity(intent);
    }
    /*
    * 获取到照片后请求服务端实名认证
    * */
    public void authUser(){
        try{
            // A missing or empty photo file reports 1012 and sends no request.
            final String facePhoto = DYFileUtil.read(mContext,"dyfacePhoto.data");
            if(facePhoto == null || facePhoto.length() == 0){
                ResultCallBack.resultCallBack("1012","三要素认证",auth_type);
                return ;
            }
            // The photo string is embedded as a field in the same pair string; client_type=android
            // is always appended, and the whole string is URL-encoded once on the next line.
            String param = "name=" + mName + "&id_card=" + mIdNo + "&face_photo=" + facePhoto + "&transaction_id=" +  DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            String param_encode = URLEncoder.encode(param, "UTF-8");
            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;//根据环境选择正式证书/测试证书
            }else{
                serverCertStr = Constants.server_cert;
            }
            // Encryption and signing follow the mobile flow: both use the ASCII output of
            // URLEncoder, the certificate matches the build type, and the signature covers the
            // bytes that were encrypted.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param_encode.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param_encode.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl = "http://203.0.113.20/sp";//根据环境选择正式接口/测试接口
            }else{
                baseUrl = "https://auth.service.example";
            }
            final String verifyCert = serverCertStr;//验签使用的服务端证书
            // The timeouts are larger than in the mobile check: 180000 ms (three minutes) for
            // connect and read, and 18000 ms for write.
            OkHttpUtils
                    .post()
                    .url(baseUrl + "/v1/auth/facethreeele")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // From here on, reports carry facePhoto as an extra argument so the
                            // caller also gets the photo; the outer catches below use the shorter
                            // form without it.
                            ResultCallBack.resultCallBack("3001","网络异常",auth_type,facePhoto);//网络异常
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                String responseDecode = URLDecoder.decode(response,"UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseDecode);
                                // If the top-level value is not an object, the cast throws and the
                                // catch below reports 3002.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                final boolean encrypted = jsonObject.getBoolean("encrypted");
                                if(encrypted){
                                    final String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // Decryption comes before verification because the server's
                                    // signature is checked against the plaintext.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){//验签失败
                                        ResultCallBack.resultCallBack("2002","验签错误",auth_type,facePhoto);//验签错误
                                    }else{
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        // The decrypted payload is URL-decoded again before its
                                        // JSON is parsed.
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        int iVerify = responseJsonObject.getInt("verify");
                                        // Only verify == 1 passes; any other value is turned into
                                        // a code and message by Utils, for example verify=2
                                        // reports getVerifyErrCode(2).
                                        if(iVerify != 1){//认证不通过
                                            String errStr = Utils.getVerifyErrCode(iVerify);
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            ResultCallBack.resultCallBack(errStr,msgStr,auth_type,facePhoto);
                                        }else {
                                            // success is only consulted after the identity check
                                            // has passed; false is reported as 2003.
                                            boolean bSuc = responseJsonObject.getBoolean("success");
                                            if(!bSuc){//实名认证处理失败
                                                ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type,facePhoto);//实名认证处理失败
                                            }else{//流转授权码获取成功
                                                final String code = responseJsonObject.getString("code");
                                                // A trusted app gets no callback at this point:
                                                // AuthorityActivity receives the code and auth_type
                                                // 10, with api_auth false so it can tell this flow
                                                // apart from the mobile one, which passes true.
                                                if(DYRZManager.getInstance().getAppTrust()){//可信应用直接跳转
                                                    //开启授权页面
                                                    Intent intent = new Intent(mContext,AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code",code);
                                                    bundle.putInt("auth_type",auth_type);
                                                    bundle.putBoolean("api_auth",false);
                                                    intent.putExtras(bundle);
                                                    // Uses the Context stored by authUserInfo, which is
                                                    // why that method must have run first.
                                                    mContext.startActivity(intent);
                                                }else {
                                                    // facePhoto is forwarded so that reports from the
                                                    // token step can also return the photo.
                                                    authToken(code,facePhoto);
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    // encrypted=false carries a plain JSON error: error_code is
                                    // mapped through Utils.getServerErrCode and error_message is
                                    // passed through unchanged.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode,errMsg,auth_type,facePhoto);
                                }
                            }catch (Exception e){
                                // Any failure inside the callback, such as a missing key, bad
                                // Base64, a failed decryption or a failed cast, is reported as
                                // 3002 with the photo attached.
                                ResultCallBack.resultCallBack("3002","系统异常",auth_type,facePhoto);//系统异常
                            }
                        }
                    });
        }catch (JSONException e){
            ResultCallBack.resultCallBack("3003","数据异常",auth_type);
        }catch (Exception e){
            // Only failures while reading the photo or preparing the request land here; these
            // reports do not include the photo.
            ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
        }
    }


    /*
    * 认证CODE后获取token
    * */
    private void authToken(final String code, final String facePhoto){
        // Exchanges the code for an access token through the same envelope; facePhoto is carried
        // along only so every report from this step can include it.
        try{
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
                baseUrl = "http://203.0.113.20/sp";//根据环境选择正式接口/测试接口
            }else{
                baseUrl = "https://auth.service.example";
            }
            final String verifyCert = serverCertStr;//验签使用的服务端证书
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
                            ResultCallBack.resultCallBack("3001","网络异常",auth_type,facePhoto);//网络异常
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try{
                                String responseDecode = URLDecoder.decode(response,"UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(responseDecode);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // This reply has no verify field: after decryption and signature
                                // checking, only success decides the outcome.
                                if(encrypted){
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(verifyCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if(!bVerify){//验签失败
                                        // On a bad signature the decrypted content is discarded
                                        // and 2002 is reported with the photo.
                                        ResultCallBack.resultCallBack("2002","验签错误",auth_type,facePhoto);//验签错误
                                    }else{
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        boolean bSuc = responseJsonObject.getBoolean("success");
                                        if(!bSuc){//实名认证处理失败
                                            ResultCallBack.resultCallBack("2003","实名认证处理失败",auth_type,facePhoto);//实名认证处理失败
                                        }else{//成功,返回token
                                            String token = responseJsonObject.getString("access_token");//授权token
                                            // The only success report for this flow: code "0", the
                                            // token and the photo, using the five-argument
                                            // overload.
                                            ResultCallBack.resultCallBack("0","认证成功",token,auth_type,facePhoto);//返回认证成功
                                        }
                                    }
                                }else{
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    // Server-side errors keep their mapped code and raw message,
                                    // and carry the photo like the other reports from this step.
                                    ResultCallBack.resultCallBack(errCode,errMsg,auth_type,facePhoto);
                                }
                            }catch (Exception e){
                                ResultCallBack.resultCallBack("3002","系统异常",auth_type,facePhoto);//系统异常
                            }
                        }
                    });
        }catch (JSONException e){
            // Preparation errors map to 3003 for JSON problems and 3002 for anything else, both
            // without the photo.
            ResultCallBack.resultCallBack("3003","数据异常",auth_type);
        }catch (Exception e){
            ResultCallBack.resultCallBack("3002","系统异常",auth_type);//系统异常
        }
    }

}
