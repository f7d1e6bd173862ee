/*
 * Shows an authorization confirmation screen and, when its button is pressed, turns an
 * authorization code from the launching intent into an access token, then reports the outcome
 * through ResultCallBack.resultCallBack. onCreate reads auth_type from the extras and, when it is
 * 10, loads the photo string saved under "dyfacePhoto.data" so that each result carries it along
 * with the type. authBtnClick either hands a token from the extras straight back or calls
 * authToken. authToken URL-encodes "code=...", encrypts it with a server public key, signs it with
 * the app key and posts both Base64-encoded. The reply is then decrypted, signature-checked and
 * parsed into a result code.
 */
package com.garlator.dyrz.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.DYFileUtil;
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

/**
 * 功能描述：确认授权页面
 */
public class AuthorityActivity extends BaseActivity {

    private ImageView mLogoIV;
    /**
     * Read from the intent extras in onCreate and passed unchanged into every result callback this
     * screen makes.
     */
    private Integer auth_type;//认证类型
    /**
     * Photo string for auth type 10 and empty otherwise; it travels with each result so the
     * receiver gets the captured face data.
     */
    private String data;//图片数据
    /**
     * Set true in initializeViews and cleared on the first tap in authBtnClick, so only that first
     * tap sends a request or reports a token.
     */
    private boolean mIsClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent; getExtras() is expected to be non-null
        // here and on every later extras read.
        auth_type = getIntent().getExtras().getInt("auth_type");
        // Type 10 reads the file that DYTakePhotoActivity writes after a capture; other types send
        // an empty string.
        data = auth_type == 10 ? DYFileUtil.read(this, "dyfacePhoto.data") : "";
    }


    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_authority"));
    }

    @Override
    protected void initializeViews() {
        mLogoIV = findViewById(MResource.getIdByName(this, "id", "auth_app_logo_iv"));
        showTitle("认证授权");
        mIsClick = true;
        //返回键逻辑 认证取消
        if (getIntent().getExtras().getBoolean("api_auth")) {
            left_back_btn.setVisibility(View.VISIBLE);
            left_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code "1" reports a user cancel, and it still carries the type and photo
                    // data.
                    ResultCallBack.resultCallBack("1", "授权取消", auth_type, data);
                }
            });
        }
    }

    /**
     * Registering under getLocalClassName lets onPause remove exactly this entry using the same
     * key.
     */
    @Override
    protected void initializeData() {
        //添加到activityManager管理
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    /**
     * 点击授权按钮,把授权码发送服务器，换取token
     */
    public void authBtnClick(View view) {
        if (mIsClick) {
            mIsClick = false;
            String code = getIntent().getExtras().getString("code");
            // A non-empty code goes to the server exchange; otherwise the "token" extra, which may
            // itself be absent, is reported as success with code "0".
            if (code != null && code.length() != 0) {
                authToken(code);
            } else {
                //code为空时直接使用传入的token
                String token = getIntent().getExtras().getString("token");
                //页面跳转，回调多源认证结果
                ResultCallBack.resultCallBack("0", "认证成功", token, auth_type, data);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 清空当前Activity的任务
        if (isFinishing()) {
            // Only a finishing activity is removed, so being paused while moving to the background
            // keeps its ActivityManager entry.
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    /**
     * 服务端获取access_token接口
     */
    private void authToken(String code) {
        try {
            //authcode Data
            String authCodeData = "code=" + code;
            // The whole "code=..." string is encoded, so "=" becomes "%3D" and a space becomes
            // "+"; for example, code "a b" gives "code%3Da+b". The same encoded bytes are both
            // encrypted and signed, so the ciphertext and the signature cover identical input.
            authCodeData = URLEncoder.encode(authCodeData, "UTF-8");

            //服务器公钥
            String server_cert = Constants.server_cert;
            // A debug build swaps both the public key here and the endpoint below, so the two
            // always stay paired.
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                server_cert = Constants.server_cert_t;
            }
            // After URL encoding the text is plain ASCII, so getBytes() yields the same bytes
            // under any default charset.
            byte[] autCodeEnByte = SSLUtils.publicKeyEnc(server_cert, authCodeData.getBytes());

            byte[] sinbyte = SSLUtils.sign(authCodeData.getBytes(), DYRZSDK.getInstance().getAppKey());//authCodeData签名
            // Base64.DEFAULT wraps lines and adds a trailing newline; the URLEncoder calls in
            // addParams turn those and "+", "/", "=" into percent escapes.
            final String sign = Base64.encodeToString(sinbyte, Base64.DEFAULT);//AutCodeDate签名结果
            final String params = Base64.encodeToString(autCodeEnByte, Base64.DEFAULT);//AutCodeDate公钥加密
            //请求地址
            String addr_url = "https://api.example";
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                addr_url = "http://203.0.113.202/sp";
            }
            // Final endpoint is base address + "/v1" + Config.auth_token.
            final String url_token = addr_url + "/v1" + Config.auth_token;
            // The anonymous callback can only capture effectively final locals, and server_cert
            // was reassigned, so it gets this copy for signature checking.
            final String finalServerCert = server_cert;
            OkHttpUtils
                    .post()
                    .url(url_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(params, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        // Transport failures report 3001. Exceptions thrown inside these callbacks
                        // never reach the outer catch blocks, because the callbacks run after
                        // authToken has returned.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //页面跳转，回调多源认证结果
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type, data);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The raw body is URL-decoded first, so the JSON envelope must
                                // arrive percent-encoded or plain.
                                String decodeResponse = URLDecoder.decode(response, "UTF-8");
                                JSONObject decodeObj = (JSONObject) new JSONTokener(decodeResponse).nextValue();
                                // The "encrypted" flag picks the branch: true carries an
                                // encrypted, signed payload, and false carries a plain error
                                // object.
                                boolean encrypted = decodeObj.getBoolean("encrypted");
                                if (encrypted) {
                                    String succResponse = decodeObj.getString("biz_response");
                                    String signResponse = decodeObj.getString("biz_response_sign");
                                    byte[] encrByte = Base64.decode(succResponse, Base64.DEFAULT);
                                    // Decrypting with the app key recovers the plaintext that the
                                    // signature check below must match.
                                    byte[] decByte = SSLUtils.privateKeyDec(encrByte, DYRZSDK.getInstance().getAppKey());

                                    byte[] signByte = Base64.decode(signResponse, Base64.DEFAULT);
                                    // The signature is checked against the decrypted bytes using
                                    // the same server key chosen for the request, so a debug build
                                    // verifies with the debug key.
                                    if (SSLUtils.verifySign(finalServerCert, signByte, decByte)) {
                                        String resStr = new String(decByte, "UTF-8");
                                        // The decrypted text is itself URL-encoded and needs a
                                        // second decode before it parses as JSON.
                                        resStr = URLDecoder.decode(resStr, "UTF-8");
                                        JSONObject obj = (JSONObject) new JSONTokener(resStr).nextValue();
                                        // A verified reply can still report failure; then 2003 is
                                        // returned instead of a token.
                                        if (obj.getBoolean("success")) {
                                            String token = obj.getString("access_token");
                                            //页面跳转，回调多源认证结果
                                            ResultCallBack.resultCallBack("0", "认证成功", token, auth_type, data);
                                        } else {
                                            //页面跳转，回调多源认证结果
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type, data);
                                        }

                                    } else {
                                        //页面跳转，回调多源认证结果
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type, data);
                                    }

                                } else {
                                    //页面跳转，回调多源认证结果
                                    String resp = decodeObj.getString("biz_response");
                                    // In the unencrypted branch biz_response is a JSON string
                                    // nested in the envelope, so it is parsed a second time, and
                                    // its error_code is mapped through Utils.getServerErrCode
                                    // before being reported.
                                    JSONObject obj = (JSONObject) new JSONTokener(resp).nextValue();
                                    String errcode = Utils.getServerErrCode(obj.getString("error_code"));
                                    String errmsg = obj.getString("error_message");
                                    ResultCallBack.resultCallBack(errcode, errmsg, auth_type, data);
                                }
                            } catch (Exception e) {
                                //页面跳转，回调多源认证结果
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type, data);
                            }


                        }
                    });
        } catch (JSONException jsonexp) {
            //页面跳转，回调多源认证结果
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type, data);
        } catch (Exception e) {
            //页面跳转，回调多源认证结果
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type, data);
        }

    }
}
