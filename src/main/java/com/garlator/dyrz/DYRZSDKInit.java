/*
 * Performs the app init handshake that every auth flow must pass before dispatch. The request body
 * is client info plus the stored transaction id, URL-encoded. The body is encrypted with the
 * environment's server certificate and signed with the app key, then POSTed as form fields. The
 * response is URL-decoded. If flagged encrypted, it is decrypted with the app key, its signature
 * is checked against the same certificate, and it is parsed down to the merchant's status and
 * enabled auth types. The caller's authType picks which auth class runs, provided the merchant's
 * list contains the matching product id. Every failure along the way becomes a ResultCallBack with
 * its own code and the same authType.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.api.AuthUserInfo;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYRZSDKInit {
    /**
     * The parameters are final because the anonymous response callback captures them. Only one of
     * activity and context is non-null, depending on the authType chosen by DYRZSDK.
     */
    public void dyrzSDKAppInit(final Activity activity, final Context context, final Integer authType, final String name, final String idNo, final String mobileNo, final String bankNo) {
        try {
            JSONObject jsonObject = new JSONObject();
            // These two fields make up the client_info JSON sent inside the encrypted parameter.
            jsonObject.put("version", "1.0");
            jsonObject.put("phone", "Android");

            String jsonStr = jsonObject.toString();
            // For transaction "T1" this gives
            // client_info={"version":"1.0","phone":"Android"}&transaction_id=T1. The whole string
            // is then URL-encoded, so braces, quotes, '=' and '&' become percent escapes.
            String param = "client_info=" + jsonStr + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            param = URLEncoder.encode(param, "UTF-8");

            // Final so the response callback verifies the server signature against the same
            // environment's certificate used for encryption.
            final String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            // Both operations take the same URL-encoded bytes. URLEncoder output is ASCII, so the
            // platform default charset in getBytes gives the same bytes on any device.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            byte[] priSignData = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT output may contain '+', '/', '=' and line breaks, and both values are
            // URL-encoded again before being added as form fields.
            String signData = Base64.encodeToString(priSignData, Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String reqUrl;
            // The same build check as for the certificate, so the certificate and endpoint always
            // come from one environment.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                reqUrl = "http://203.0.113.10/sp/v1/app/init";
            } else {
                reqUrl = "https://msc.example" + "/v1/app/init";
            }
            // The form carries the app id, the signature and the encrypted parameters. It also
            // sends labels for the algorithms used above. The per-request timeouts are 180000 ms
            // for connect and read and 18000 ms for write.
            OkHttpUtils.post().url(reqUrl)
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
                            // Transport failures, such as a timeout or no connection, report code
                            // 3001 and never reach parsing.
                            ResultCallBack.resultCallBack("3001", "网络异常", authType);
                        }

                        @Override
                        public void onResponse(String jsonData, int id) {
                            // Any exception while handling the body reports 3002. Examples are a
                            // missing key, a wrong JSON type, a failed cast or a decryption error.
                            try {
                                String temp = URLDecoder.decode(jsonData, "UTF-8");
                                // The cast throws if the decoded body is not a JSON object, which
                                // lands in the 3002 catch.
                                JSONObject jsonObject = (JSONObject) new JSONTokener(temp).nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // An encrypted response carries the signed business payload. An
                                // unencrypted one is treated as an error envelope, handled at the
                                // else branch below.
                                if (encrypted) {
                                    String encBizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    // The payload is decrypted with the app key first. The
                                    // server's signature is then checked over the decrypted bytes,
                                    // using the same certificate string chosen for the request.
                                    byte[] decStr = SSLUtils.privateKeyDec(Base64.decode(encBizResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bIsNoPass = SSLUtils.verifySign(serverCertStr, Base64.decode(bizResponseSign, Base64.DEFAULT), decStr);
                                    // The flow continues only when verifySign returns true; false
                                    // reports 2002.
                                    if (bIsNoPass) {
                                        String s = new String(decStr, "UTF-8");
                                        // The decrypted text is itself URL-encoded, so it is
                                        // decoded again before parsing.
                                        temp = URLDecoder.decode(s, "UTF-8");
                                        JSONObject jo = (JSONObject) new JSONTokener(temp).nextValue();
                                        boolean initSucc = jo.getBoolean("success");
                                        if (initSucc) {
                                            // "data" is a JSON string nested inside the response,
                                            // so it is parsed a second time to reach the status
                                            // and product fields.
                                            String data = jo.getString("data");
                                            JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
                                            // Status 1 continues to dispatch. Status 2 and any
                                            // other value both report code 2005, with different
                                            // messages.
                                            int iStatus = dataJson.getInt("status");//1开通
                                            if (iStatus == 1) {
                                                String appName = dataJson.getString("name");//商户简称
                                                // Merchant name, logo and trust flag are stored in
                                                // DYRZManager before dispatch, even when the
                                                // requested product turns out not to be enabled.
                                                DYRZManager.getInstance().setAppName(appName);
                                                String appLogo = dataJson.getString("logo");//商户logo网址
                                                DYRZManager.getInstance().setAppLogo(appLogo);
                                                boolean trusted = dataJson.getBoolean("trusted");//是否可信 true  可信  false  非可信
                                                DYRZManager.getInstance().setAppTrust(trusted);
                                                // The same field is read twice. getString yields the
                                                // array's JSON text, which is passed to the home
                                                // screen, and getJSONArray is used for the product
                                                // id scans below.
                                                String items = dataJson.getString("auth_types");//StringItems
                                                JSONArray auth_items_array = dataJson.getJSONArray("auth_types");//JSONItems
                                                // The label lets a break inside a for loop leave the
                                                // whole switch. A plain break would exit only the
                                                // loop and then fall into the "2006" report.
                                                authSwitch:
                                                switch (authType) {
                                                    //动因认证主界面
                                                    case 0:
                                                        // The home flow does no product check; it receives
                                                        // the full auth_types text under the key "items" and
                                                        // is started from the caller's Context.
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("items", items);
                                                        Intent intent = new Intent(context, DyrzHomeActivity.class);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                        break;
                                                    //手机号认证
                                                    case 1:
                                                        // Each case scans for its own product id. For
                                                        // example, with auth_types [{"id":1},{"id":6}] and
                                                        // authType 1, i=0 finds 1 and skips it, then i=1
                                                        // finds 6, runs AuthMobile and leaves the switch.
                                                        // With authType 2 neither entry is 7, so the loop
                                                        // ends and 2006 is reported.
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            if (iId == 6) {//如果开通该产品则跳出
                                                                AuthMobile authMobile = new AuthMobile();
                                                                authMobile.authMobile(context, name, idNo, mobileNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    //银行卡验证
                                                    case 2:
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Bank card needs product id 7 and forwards all four
                                                            // personal values.
                                                            if (iId == 7) {//如果开通该产品则跳出
                                                                AuthBank authBank = new AuthBank();
                                                                authBank.authBank(context, name, idNo, mobileNo, bankNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    //人脸识别
                                                    case 3:
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Face needs product id 1 and uses the Activity path
                                                            // with the AuthFace singleton.
                                                            if (iId == 1) {//如果开通该产品则跳出
                                                                AuthFace.getInstance().authFace(activity, name, idNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    //支付宝授权
                                                    case 4:
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Both alipayAuth overloads arrive here and need
                                                            // product id 8. Name and ID number may be null when
                                                            // the short overload was used.
                                                            if (iId == 8) {//如果开通该产品则跳出
                                                                AuthAlipay authAlipay = new AuthAlipay();
                                                                authAlipay.authAlipay(activity, name, idNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    case 7:
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Product id 15 is required; the flow receives only
                                                            // the Context.
                                                            if (iId == 15) {//如果开通该产品则跳出
                                                                AuthEShiMin authEShiMin = new AuthEShiMin();
                                                                authEShiMin.authEShiMin(context);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    //支付宝人脸识别
                                                    case 8:
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Product id 34 is required; the Activity is passed
                                                            // to the AuthFaceWithAlipay singleton.
                                                            if (iId == 34) {//如果开通该产品则跳出
                                                                AuthFaceWithAlipay.getInstance().faceWithAlipayAuth(activity, name, idNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    case 10://用户信息认证
                                                        for (int i = 0; i < auth_items_array.length(); i++) {
                                                            int iId = auth_items_array.getJSONObject(i).getInt("id");
                                                            // Product id 36 is required; the Context is passed
                                                            // with name and ID number.
                                                            if (iId == 36) {//如果开通该产品则跳出
                                                                AuthUserInfo.getInstance().authUserInfo(context, name, idNo);
                                                                break authSwitch;
                                                            }
                                                        }
                                                        //遍历完成未找到
                                                        ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                                        break;
                                                    // An authType not listed above ends here without any
                                                    // callback to the caller.
                                                    default:
                                                        break;
                                                }
                                            } else if (iStatus == 2) {
                                                ResultCallBack.resultCallBack("2005", "商户停用", authType);
                                            } else {
                                                ResultCallBack.resultCallBack("2005", "商户注销", authType);
                                            }
                                        } else {
                                            ResultCallBack.resultCallBack("2003", "初始化处理失败", authType);
                                        }
                                    } else {
                                        ResultCallBack.resultCallBack("2002", "初始化验签错误", authType);
                                    }
                                } else {
                                    // In the unencrypted branch, biz_response is plain JSON text.
                                    // Its error_message is forwarded to the caller with code 1001.
                                    String errorBiz = jsonObject.getString("biz_response");
                                    JSONObject errorJson = (JSONObject) new JSONTokener(errorBiz).nextValue();
                                    String errorMessage = errorJson.getString("error_message");
                                    ResultCallBack.resultCallBack("1001", errorMessage, authType);
                                }
                            } catch (Exception e) {
                                ResultCallBack.resultCallBack("3002", "系统异常", authType);
                            }
                        }
                    });
        } catch (JSONException e1) {
            // Only the synchronous part is covered here, where building client_info can throw
            // JSONException. Exceptions inside the response callback are caught there.
            ResultCallBack.resultCallBack("3003", "数据异常", authType);
        } catch (Exception e1) {
            // Covers failures before the request is sent, such as URL-encoding, encryption,
            // signing or building the request.
            ResultCallBack.resultCallBack("3002", "系统异常", authType);
        }
    }
}
