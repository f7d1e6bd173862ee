/*
 * Sends a captured liveness photo, a name, an ID number and the shared transaction id to the
 * face-verification endpoint, then either opens AuthorityActivity with the returned code or trades
 * that code for an access token in authToken. initializeData starts the spinner and calls authFace
 * only when CollectInfoInstance exists. Both requests URL-encode their parameter string,
 * RSA-encrypt it with the certificate picked by DYRZManager's build value and sign it with the app
 * key, then post both as Base64 form fields. Encrypted replies are decrypted with the app key, and
 * their signature is checked against that same certificate before any field is read. Every outcome
 * clears the spinner, and all except the AuthorityActivity hand-off are reported through
 * ResultCallBack with auth_type.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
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
 * The type Auth face activity.
 */
public class AuthFaceActivity extends BaseActivity {
    /**
     * Base64 liveness photo read from CollectInfoInstance in initializeData. authFace puts it into
     * the request, so it must be set before that call.
     */
    private String mStrFacePhoto;
    /**
     * Passed unchanged with every ResultCallBack report and to AuthorityActivity.
     */
    private Integer auth_type = 3;
    /**
     * Rotating loading indicator; every request outcome clears its animation.
     */
    private ImageView mLoadingIv;

    @Override
    protected void setContentView() {
        this.setContentView(MResource.getIdByName(this, "layout", "activity_auth_face"));
    }

    @Override
    protected void initializeViews() {
        this.showTitle("人脸识别");
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), AuthFaceActivity.this);
        mLoadingIv = findViewById(MResource.getIdByName(this, "id", "auth_face_loading"));
        Animation animation = AnimationUtils.loadAnimation(this, MResource.getIdByName(this, "anim", "loading_rotate"));
        mLoadingIv.startAnimation(animation);

        // Without a CollectInfoInstance there is no photo to send, so code 1004 is reported and no
        // request is made.
        if (CollectInfoInstance.getInstance() != null) {
            mStrFacePhoto = CollectInfoInstance.getInstance().getStrPhotoBase64();
            // The launching intent must carry the name and idCard extras, because getExtras() is
            // dereferenced directly. The transaction id comes from the DYRZManager singleton.
            this.authFace(getIntent().getExtras().getString("name"),
                    getIntent().getExtras().getString("idCard"),
                    DYRZManager.getInstance().getTransactionId());
        } else {
            mLoadingIv.clearAnimation();
            ResultCallBack.resultCallBack("1004", "活体数据异常", this.auth_type);
        }
    }

    private void authFace(String name, String identify, String transactionID) {
        try {
            // The whole query string is URL-encoded as one value, so its '&' and '=' and the
            // photo's '+' and '/' become percent escapes. The result is ASCII, so getBytes() below
            // gives the same bytes under any default charset.
            String param = URLEncoder.encode("name=" + name + "&id_card=" + identify + "&face_photo=" + this.mStrFacePhoto +
                    "&transaction_id=" + transactionID + "&client_type=android", "UTF-8");
            String serverCertStr;
            // The build value picks both this certificate and, further down, the base URL. The
            // same certificate is later used to check the response signature.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            // The encrypted payload and the SHA256withRSA signature cover the same bytes.
            // Encryption uses the server certificate's public key, and signing uses the app key
            // from DYRZSDK.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "http://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }

            final String serverCertForVerify = serverCertStr;
            // Base64.DEFAULT output contains line breaks and may contain '+', '/' and '=', so sign
            // and params are URL-encoded again as form values. The connect and read timeouts are
            // 180000 ms (three minutes), and the write timeout is 18000 ms.
            OkHttpUtils.post().url(baseUrl + "/v1/auth/facess")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build().connTimeOut(180000L).writeTimeOut(18000L).readTimeOut(180000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure has no response to parse, so it reports 3001.
                            mLoadingIv.clearAnimation();
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The body is URL-decoded before parsing, and its encrypted flag
                                // chooses between the signed success envelope and a plain error
                                // envelope. A missing flag throws and ends in 3002.
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    // biz_response is decrypted with the app key, and
                                    // biz_response_sign is checked over those decrypted bytes
                                    // against the certificate chosen for the request.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCertForVerify, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    // If the signature check fails, 2002 is reported and nothing
                                    // in the payload is read.
                                    if (!bVerify) {
                                        mLoadingIv.clearAnimation();
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    } else {
                                        // The decrypted bytes are UTF-8 text that is itself
                                        // URL-encoded, so a second decode is needed before JSON
                                        // parsing.
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        jsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) jsonTokener.nextValue();
                                        int iVerify = responseJsonObject.getInt("verify");
                                        // Utils maps any verify value other than 1 to an error
                                        // code and message. The captured selection image is
                                        // attached as Base64 without line breaks (NO_WRAP), or as
                                        // an empty string when the buffer is null or empty. In
                                        // this four-argument call, auth_type comes third, before
                                        // the photo.
                                        if (iVerify != 1) {
                                            String errStr = Utils.getVerifyErrCode(iVerify);
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            String strPhoto = "";
                                            byte[] selBuf = CollectInfoInstance.getInstance().getSelBuffer();
                                            if (selBuf != null && selBuf.length > 0) {
                                                strPhoto = Base64.encodeToString(selBuf, Base64.NO_WRAP);
                                            }
                                            mLoadingIv.clearAnimation();
                                            ResultCallBack.resultCallBack(errStr, msgStr, auth_type, strPhoto);
                                            // Returning here keeps the success check below from
                                            // running after a failure has been reported.
                                            return;
                                        }
                                        // Even when verify equals 1, a false success flag reports
                                        // 2003.
                                        boolean success = responseJsonObject.getBoolean("success");
                                        if (!success) {
                                            mLoadingIv.clearAnimation();
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        } else {
                                            String code = responseJsonObject.getString("code");
                                            // When DYRZManager's appTrust is set, the code goes to
                                            // AuthorityActivity along with auth_type and api_auth
                                            // false, and no ResultCallBack report is made here.
                                            // Otherwise the code is exchanged for a token at once.
                                            if (DYRZManager.getInstance().getAppTrust()) {
                                                mLoadingIv.clearAnimation();
                                                Intent intent = new Intent(AuthFaceActivity.this, AuthorityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("code", code);
                                                bundle.putInt("auth_type", auth_type);
                                                bundle.putBoolean("api_auth", false);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            } else {
                                                authToken(code);
                                            }
                                        }
                                    }
                                } else {
                                    // An unencrypted reply carries the error as a JSON string
                                    // inside biz_response. Its error_code is mapped through
                                    // Utils.getServerErrCode, and error_message is passed on
                                    // unchanged.
                                    mLoadingIv.clearAnimation();
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                }
                            } catch (Exception e) {
                                mLoadingIv.clearAnimation();
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });

        } catch (JSONException e) {
            mLoadingIv.clearAnimation();
            ResultCallBack.resultCallBack("3003", "数据异常", this.auth_type);
        } catch (Exception e) {
            mLoadingIv.clearAnimation();
            ResultCallBack.resultCallBack("3002", "系统异常", this.auth_type);
        }
    }

    /**
     * Exchanges the code returned by the face check for an access token. It uses the same encrypt,
     * sign and verify steps as authFace, with code=<value> as the only parameter. No per-call
     * timeouts are set, so the client defaults apply.
     */
    private void authToken(String code) {
        try {
            String param = URLEncoder.encode("code=" + code, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = "http://203.0.113.10/sp";
            } else {
                baseUrl = "https://msc.example";
            }
            final String serverCertForVerify = serverCertStr;
            OkHttpUtils.post().url(baseUrl + "/v1" + Config.auth_token)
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
                            mLoadingIv.clearAnimation();
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The spinner is cleared once on entry, so the branches below report
                            // without touching it.
                            mLoadingIv.clearAnimation();
                            try {
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCertForVerify, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        jsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) jsonTokener.nextValue();
                                        boolean success = responseJsonObject.getBoolean("success");
                                        if (!success) {
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        } else {
                                            // Success reports code 0 with the access token. In
                                            // this four-argument call the token comes third and
                                            // auth_type last.
                                            String token = responseJsonObject.getString("access_token");
                                            ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
                                        }
                                    }
                                } else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    String errCode = Utils.getServerErrCode(errJsonObject.getString("error_code"));
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                }
                            } catch (Exception e) {
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e) {
            mLoadingIv.clearAnimation();
            ResultCallBack.resultCallBack("3003", "数据异常", this.auth_type);
        } catch (Exception e) {
            mLoadingIv.clearAnimation();
            ResultCallBack.resultCallBack("3002", "系统异常", this.auth_type);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ActivityManager entry is dropped only when the activity is actually finishing, not
        // on every pause.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
