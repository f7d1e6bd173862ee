/*
 * Runs a two-step face-based identity check against a remote service and reports outcomes through
 * ResultCallBack with auth_type 3. authFace(Activity, name, id) checks the camera permission,
 * stores the caller's activity, name and ID number, fires a preliminary facefs request and opens
 * FacePictureActivity. The no-argument authFace() later sends the stored name and ID, plus the
 * captured photo from CollectInfoInstance, to facess. On a verified success the returned code
 * either goes to AuthorityActivity or is exchanged by authToken for an access token. Every request
 * URL-encodes a query string, RSA-encrypts it with a server public key, signs it with the app key,
 * Base64-encodes and posts it; each encrypted reply is decrypted and its signature checked before
 * its inner JSON is read.
 */
package com.garlator.dyrz.api;

import android.Manifest;
import android.app.Activity;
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
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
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
 * Face authentication.
 */

public class AuthFace {
    /**
     * Caller's activity, set by authFace(Activity, ...) and used later to launch AuthorityActivity
     * from a network callback; it stays null until that method gets past the permission check.
     */
    private Activity mActivity;
    /**
     * Lazily created single instance; volatile makes a fully constructed object visible to other
     * threads in the double-checked locking of getInstance.
     */
    private static volatile AuthFace mAuthFace = null;
    /**
     * Name and ID number kept between the two authFace calls, so the no-argument call sends what
     * the first call stored; if it runs first, both are appended to its request as the text
     * "null".
     */
    private String mName;
    private String mIdNo;
    /**
     * Type code passed with every callback and to both activities; nothing in this class changes
     * it from 3.
     */
    private Integer auth_type = 3;

    /**
     * Private so that instances come only from getInstance.
     */
    private AuthFace() {
    }

    /**
     * Returns the singleton instance.
     */
    public static AuthFace getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (null == mAuthFace) {
            synchronized (AuthFace.class) {
                if (null == mAuthFace) {
                    mAuthFace = new AuthFace();
                }
            }
        }
        return mAuthFace;
    }

    /**
     * Starts face authentication for the given person.
     */
    public void authFace(Activity aty, String name, String identify) {
        // SDK_INT above LOLLIPOP_MR1 means API 23 or later, where the camera permission is granted
        // at run time; on older releases the check is skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(aty,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Code 4000 is reported and nothing is stored or started, so an earlier call's
            // activity, name and ID stay in place.
            ResultCallBack.resultCallBack("4000", "摄像头权限未开启", auth_type);
        } else {
            // These must be set before the no-argument authFace runs, since it reads them,
            // including from its network callback.
            this.mActivity = aty;
            this.mName = name;
            this.mIdNo = identify;

            //face validation
            authFaceID(name, identify);

            // The facefs request is asynchronous, so the photo screen opens without waiting for
            // its reply; a failure there arrives later through ResultCallBack.
            Intent intent = new Intent(mActivity, FacePictureActivity.class);
            Bundle bundle = new Bundle();
            // The photo activity receives the same type code and the ID number.
            bundle.putInt("auth_type", auth_type);
            bundle.putString("idCard", identify);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Face verification request; a failure is reported to the caller.
     */
    private void authFaceID(String name, String identify) {
        try {
            // For name "A", ID "1" and transaction "T" the builder yields
            // name=A&id_card=1&transaction_id=T&client_type=android; values are appended as given,
            // without escaping each one.
            StringBuilder sbSrc = new StringBuilder();
            sbSrc.append("name=").append(name);
            sbSrc.append("&id_card=").append(identify);
            sbSrc.append("&transaction_id=").append(DYRZManager.getInstance().getTransactionId());
            sbSrc.append("&client_type=").append("android");
            // The whole string is URL-encoded at once, so '=' becomes %3D and '&' becomes %26,
            // giving name%3DA%26id_card%3D1 and so on.
            String strSrc = URLEncoder.encode(sbSrc.toString(), "UTF-8");
            // Debug builds use server_cert_t and all other builds server_cert; the same
            // certificate encrypts the request and later verifies the reply's signature.
            String pubKeyStr = Constants.server_cert_t;
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                pubKeyStr = Constants.server_cert;
            }
            // Encrypts the URL-encoded string's bytes in the platform default charset, which on
            // Android is UTF-8; the signature on the next line covers the same bytes.
            byte[] cipherData = SSLUtils.publicKeyEnc(pubKeyStr, strSrc.getBytes());
            // Signs with the app key held by DYRZSDK; the request declares this as SHA256withRSA.
            byte[] proData = SSLUtils.sign(strSrc.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT output may hold '+', '/', '=' and line breaks, which URLEncoder turns
            // into %2B, %2F, %3D and %0A when the parameters are added.
            String signStr = Base64.encodeToString(proData, Base64.DEFAULT);
            String encryp = Base64.encodeToString(cipherData, Base64.DEFAULT);
            // The base address follows the same debug check as the certificate, so debug builds
            // pair the test certificate with the test server.
            String sheca_url = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? "http://203.0.113.10/sp" : "https://api.example";
            // pubKeyStr is reassigned above, so it is copied into a final local that the anonymous
            // callback can capture.
            final String cerStr = pubKeyStr;
            // Connect and read time-outs are 180000 ms and the write time-out 18000 ms; the reply
            // is handled in the callback, not in this method.
            OkHttpUtils
                    .post()
                    .url(sheca_url + "/v1/auth/facefs")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryp, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Every error the library passes to onError maps to code 3001,
                            // whatever the exception.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                // The whole reply is URL-decoded before parsing; the outer JSON's
                                // encrypted flag picks how biz_response is read.
                                String res_json = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(res_json);

                                JSONObject object = (JSONObject) jsonParser.nextValue();
                                // getBoolean throws when the key is missing, which the catch below
                                // turns into code 3002.
                                boolean bEncrypted = object.getBoolean("encrypted");
                                if (bEncrypted) {
                                    String byte_biz_response = object.getString("biz_response");
                                    String str_biz_response_sign = object.getString("biz_response_sign");

                                    // biz_response is Base64 ciphertext decrypted with the app
                                    // key; the signature is checked over the decrypted bytes, not
                                    // the ciphertext.
                                    byte[] biz_response = SSLUtils.privateKeyDec(Base64.decode(byte_biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    byte[] cbSign = Base64.decode(str_biz_response_sign, Base64.DEFAULT);

                                    // A failed check gives code 2002 and the payload is not
                                    // parsed.
                                    boolean bVerify = SSLUtils.verifySign(cerStr, cbSign, biz_response);
                                    if (bVerify) {
                                        String str_biz_response = new String(biz_response, "UTF-8");
                                        str_biz_response = URLDecoder.decode(str_biz_response, "UTF-8");

                                        JSONTokener jsonParser_biz = new JSONTokener(str_biz_response);
                                        JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                        // A verify value of 1 passes; any other value is turned
                                        // into a code and message by Utils.
                                        int verify = obj_biz.getInt("verify");

                                        // When verify is 1 and success is true, this request
                                        // reports nothing; only a false success produces code
                                        // 2003.
                                        if (verify == 1) {
                                            if (!obj_biz.getBoolean("success")) {
                                                ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                            }
                                        } else {
                                            ResultCallBack.resultCallBack(Utils.getVerifyErrCode(verify), Utils.getVerifyErrInfo(verify), auth_type);
                                        }
                                    } else {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    }
                                } else {
                                    // Unencrypted replies carry plain JSON in biz_response with no
                                    // signature check; its error_code is mapped through
                                    // Utils.getServerErrCode and its error_message passed on
                                    // unchanged.
                                    String byte_biz_response = object.getString("biz_response");
                                    JSONTokener jsonParser_biz = new JSONTokener(byte_biz_response);
                                    JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                    String strErrCode = obj_biz.getString("error_code");
                                    String errCode = Utils.getServerErrCode(strErrCode);
                                    ResultCallBack.resultCallBack(errCode, obj_biz.getString("error_message"), auth_type);
                                }
                            } catch (Exception ex) {
                                // Any parse, cast, decryption or missing-key failure, including a
                                // non-object JSON value hitting the JSONObject cast, becomes code
                                // 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }

                        }
                    });
        } catch (JSONException ex_json) {
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the captured face photo for comparison and reports the result.
     */
    public void authFace() {

        // With no collected liveness data, no request is sent and code 1004 is reported.
        if (CollectInfoInstance.getInstance() == null) {
            ResultCallBack.resultCallBack("1004", "活体数据异常", auth_type);
        } else {
            try {

                StringBuilder sbSrc = new StringBuilder();
                sbSrc.append("name=").append(mName);
                sbSrc.append("&id_card=").append(mIdNo);
                // The captured photo's Base64 text goes into the encrypted and signed query
                // string, alongside the stored name and ID.
                sbSrc.append("&face_photo=").append(CollectInfoInstance.getInstance().getStrPhotoBase64());
                sbSrc.append("&transaction_id=").append(DYRZManager.getInstance().getTransactionId());
                sbSrc.append("&client_type=").append("android");
                // Encoding, certificate choice, signing and base address follow the same steps as
                // in authFaceID.
                String strSrc = URLEncoder.encode(sbSrc.toString(), "UTF-8");
                String pubKeyStr = Constants.server_cert_t;
                if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                    pubKeyStr = Constants.server_cert;
                }
                byte[] cipherData = SSLUtils.publicKeyEnc(pubKeyStr, strSrc.getBytes());
                byte[] proData = SSLUtils.sign(strSrc.getBytes(), DYRZSDK.getInstance().getAppKey());
                String signStr = Base64.encodeToString(proData, Base64.DEFAULT);
                String encryp = Base64.encodeToString(cipherData, Base64.DEFAULT);
                String sheca_url = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? "http://203.0.113.10/sp" : "https://api.example";
                final String cerStr = pubKeyStr;
                // Posts to facess with the same parameters and time-outs as the preliminary
                // request.
                OkHttpUtils
                        .post()
                        .url(sheca_url + "/v1/auth/facess")
                        .addParams("app_id", DYRZSDK.getInstance().getAppID())
                        .addParams("charset", "UTF-8")
                        .addParams("channel", "app")
                        .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                        .addParams("sign_alg", "SHA256withRSA")
                        .addParams("params", URLEncoder.encode(encryp, "UTF-8"))
                        .addParams("enc_alg", "RSA")
                        .build()
                        .connTimeOut(180000)
                        .writeTimeOut(18000)
                        .readTimeOut(180000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {

                                    String res_json = URLDecoder.decode(response, "UTF-8");
                                    JSONTokener jsonParser = new JSONTokener(res_json);

                                    JSONObject object = (JSONObject) jsonParser.nextValue();
                                    boolean bEncrypted = object.getBoolean("encrypted");
                                    if (bEncrypted) {
                                        String byte_biz_response = object.getString("biz_response");
                                        String str_biz_response_sign = object.getString("biz_response_sign");

                                        // Decryption and the signature check mirror authFaceID; a
                                        // failed check again yields 2002.
                                        byte[] biz_response = SSLUtils.privateKeyDec(Base64.decode(byte_biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                        byte[] cbSign = Base64.decode(str_biz_response_sign, Base64.DEFAULT);

                                        boolean bVerify = SSLUtils.verifySign(cerStr, cbSign, biz_response);
                                        if (!bVerify) {
                                            ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        } else {
                                            String str_biz_response = new String(biz_response, "UTF-8");
                                            str_biz_response = URLDecoder.decode(str_biz_response, "UTF-8");

                                            JSONTokener jsonParser_biz = new JSONTokener(str_biz_response);
                                            JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                            int verify = obj_biz.getInt("verify");

                                            // On a rejected comparison the callback gets code
                                            // 2004, the message Utils maps from verify, and the
                                            // selected frame as a single-line Base64 string.
                                            if (verify != 1) {
                                                String msgStr = Utils.getVerifyErrInfo(verify);
                                                String strPhoto = "";
                                                // If the collector holds no frame or an empty one,
                                                // the photo argument stays an empty string rather
                                                // than null.
                                                byte[] selBuffer = CollectInfoInstance.getInstance().getSelBuffer();
                                                if (selBuffer != null && selBuffer.length > 0) {
                                                    // NO_WRAP keeps the Base64 text on one line, unlike
                                                    // the DEFAULT form used for request parameters.
                                                    strPhoto = Base64.encodeToString(selBuffer, Base64.NO_WRAP);
                                                }
                                                ResultCallBack.resultCallBack("2004", msgStr, auth_type, strPhoto);
                                            } else {
                                                // A verify of 1 with success false still counts as a
                                                // failure, code 2003.
                                                boolean bSuc = obj_biz.getBoolean("success");
                                                if (!bSuc) {
                                                    ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                                } else {
                                                    // This code is what is later traded for a token,
                                                    // either by AuthorityActivity or by authToken.
                                                    String code = obj_biz.getString("code");

                                                    // The app-trust flag from DYRZManager picks the
                                                    // route: when set, AuthorityActivity gets the code
                                                    // with api_auth false; otherwise the token is
                                                    // fetched here.
                                                    boolean bAppTrust = DYRZManager.getInstance().getAppTrust();
                                                    if (bAppTrust) {
                                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("code", code);
                                                        bundle.putInt("auth_type", auth_type);
                                                        bundle.putBoolean("api_auth", false);
                                                        intent.putExtras(bundle);

                                                        // mActivity comes from the earlier
                                                        // authFace(Activity, ...) call; if it is null, this
                                                        // call throws and the catch reports 3002.
                                                        mActivity.startActivity(intent);
                                                    } else {
                                                        authToken(code);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Same unencrypted error path as in authFaceID, mapped
                                        // through Utils.getServerErrCode.
                                        String byte_biz_response = object.getString("biz_response");
                                        JSONTokener jsonParser_biz = new JSONTokener(byte_biz_response);
                                        JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                        String strErrCode = obj_biz.getString("error_code");
                                        String errCode = Utils.getServerErrCode(strErrCode);
                                        String errMsg = obj_biz.getString("error_message");

                                        ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                    }
                                } catch (Exception ex) {
                                    ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                }

                            }
                        });
            } catch (JSONException ex_json) {
                // Failures while building the request, before any network call, are reported here:
                // 3003 for JSON errors and 3002 for anything else.
                ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
            } catch (Exception ex) {
                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
            }
        }

    }


    /**
     * Exchanges the comparison code for an access token and reports it.
     */
    private void authToken(String code) {
        try {
            StringBuilder sbSrc = new StringBuilder();
            // The code is the only field; for example code=X is sent as code%3DX after
            // URL-encoding, then encrypted and signed like the other requests.
            sbSrc.append("code=").append(code);
            String strSrc = URLEncoder.encode(sbSrc.toString(), "UTF-8");
            String pubKeyStr = Constants.server_cert_t;
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                pubKeyStr = Constants.server_cert;
            }
            byte[] cipherData = SSLUtils.publicKeyEnc(pubKeyStr, strSrc.getBytes());
            byte[] proData = SSLUtils.sign(strSrc.getBytes(), DYRZSDK.getInstance().getAppKey());
            String signStr = Base64.encodeToString(proData, Base64.DEFAULT);
            String encryp = Base64.encodeToString(cipherData, Base64.DEFAULT);
            String sheca_url = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? "http://203.0.113.10/sp" : "https://api.example";
            final String cerStr = pubKeyStr;
            // Unlike the face requests, no time-outs are set here, so the library's defaults
            // apply; the path comes from Config.auth_token under /v1.
            OkHttpUtils
                    .post()
                    .url(sheca_url + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryp, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                String res_json = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(res_json);

                                JSONObject object = (JSONObject) jsonParser.nextValue();
                                boolean bEncrypted = object.getBoolean("encrypted");
                                if (bEncrypted) {
                                    String byte_biz_response = object.getString("biz_response");
                                    String str_biz_response_sign = object.getString("biz_response_sign");

                                    byte[] biz_response = SSLUtils.privateKeyDec(Base64.decode(byte_biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    byte[] cbSign = Base64.decode(str_biz_response_sign, Base64.DEFAULT);

                                    boolean bVerify = SSLUtils.verifySign(cerStr, cbSign, biz_response);
                                    // A signature failure gives 2002, as in the face requests.
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                    } else {
                                        String str_biz_response = new String(biz_response, "UTF-8");
                                        str_biz_response = URLDecoder.decode(str_biz_response, "UTF-8");

                                        JSONTokener jsonParser_biz = new JSONTokener(str_biz_response);
                                        JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                        // A false success flag is reported as 2003 and no token is
                                        // read.
                                        boolean bSuc = obj_biz.getBoolean("success");
                                        if (!bSuc) {
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        } else {
                                            String token = obj_biz.getString("access_token");
                                            // Success is code 0 with the token; this overload
                                            // takes the token before auth_type, while the 2004
                                            // call passes its photo after it.
                                            ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);
                                        }
                                    }
                                } else {
                                    String byte_biz_response = object.getString("biz_response");
                                    JSONTokener jsonParser_biz = new JSONTokener(byte_biz_response);
                                    JSONObject obj_biz = (JSONObject) jsonParser_biz.nextValue();
                                    String strErrCode = obj_biz.getString("error_code");
                                    String errCode = Utils.getServerErrCode(strErrCode);
                                    String errMsg = obj_biz.getString("error_message");

                                    ResultCallBack.resultCallBack(errCode, errMsg, auth_type);
                                }
                            } catch (Exception ex) {
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }

                        }
                    });
        } catch (JSONException ex_json) {
            // Request-building failures here are reported as in authFace: 3003 for JSON errors,
            // 3002 otherwise.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception ex) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }

    }

}
