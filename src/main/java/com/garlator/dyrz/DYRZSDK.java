/*
 * Exposes the SDK's public entry points for the identity verification flows: mobile number, bank
 * card, face, Alipay and user-info checks, plus a home-screen flow. Credentials and the build
 * environment live in static fields and in DYRZManager, so the caller must run getInstance with
 * appID, appKey and build before any auth call. Each auth method follows the same steps. It
 * registers the DYRZResult, checks its required arguments, and stores the transaction id. It then
 * hands a numeric authType and its arguments to a new DYRZSDKInit, which performs the signed init
 * request and dispatches to the matching flow.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ResultCallBack;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DYRZSDK {
    /**
     * DYRZSDKInit picks the debug certificate and endpoint only when the stored build equals
     * BUILD_DEBUG. Any other stored value takes the release branch.
     */
    public static final Integer BUILD_DEBUG = 1;//测试环境
    public static final Integer BUILD_RELEASE = 2;//生产环境
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DYRZSDK dyrzSDK = null;
    /**
     * These are static rather than per-instance, so the last non-null values passed to getInstance
     * apply everywhere. DYRZSDKInit reads them through the getters for the app_id field and as the
     * key for signing and decryption.
     */
    private static String mAppID;
    private static String mAppKey;

    /**
     * Installs a process-wide OkHttp client with a 30 s connect and 60 s read timeout. The init
     * request in DYRZSDKInit sets its own per-call timeouts on top of this client.
     */
    public DYRZSDK() {
        // 使用系统默认的证书与主机名校验
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Returns the singleton without touching configuration. If the three-argument form was never
     * called with credentials, mAppID stays null and every auth method reports code "2".
     */
    public static DYRZSDK getInstance() {
        return getInstance(null, null, null);
    }

    /**
     * The instance is created once, but the configuration is applied on every call.
     */
    public static DYRZSDK getInstance(String appID, String appKey, Integer build) {
        if (dyrzSDK == null) {
            synchronized (DYRZSDK.class) {
                if (dyrzSDK == null) {
                    dyrzSDK = new DYRZSDK();
                }
            }
        }
        // Null arguments keep earlier values. For example, getInstance("a", null, null) after a
        // full setup replaces only the app id and keeps the key and build.
        if (appID != null) {
            mAppID = appID;
        }
        if (appKey != null) {
            mAppKey = appKey;
        }
        if (build != null) {
            DYRZManager.getInstance().setBuild(build);//1测试环境 2生产环境
        }
        return dyrzSDK;
    }

    //动因认证
    public void dyrzAuth(Context context, String transactionID, DYRZResult result) {
        // A null result makes the call do nothing at all, with no callback. The listener is
        // registered before validation, so it is already stored when either the error or the later
        // flow reports back.
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Every required value must be non-null and non-empty. Otherwise code "2" is reported
            // with authType 0, and no network request is made.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 0);
            } else {
                // DYRZSDKInit reads the transaction id from DYRZManager, not from a parameter, so
                // it must be stored before the init call.
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                // Passes the Context with a null Activity. authType 0 makes the init response open
                // the home screen with the merchant's enabled auth types.
                dyrzsdkInit.dyrzSDKAppInit(null, context, 0, null, null, null, null);
            }
        }
    }

    //手机号认证
    public void mobileAuth(Context context, String name, String idNo, String mobileNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Same validation as dyrzAuth, plus name, ID number and mobile number; failures report
            // authType 1.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || mobileNo == null || mobileNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 1);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, 1, name, idNo, mobileNo, null);
            }
        }
    }

    //银行卡鉴权
    public void bankAuth(Context context, String name, String idNo, String mobileNo, String bankNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Bank card flow, authType 2. It requires all of name, ID number, mobile, card number
            // and transaction id.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || mobileNo == null || mobileNo.length() == 0 || bankNo == null || bankNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 2);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, 2, name, idNo, mobileNo, bankNo);
            }
        }
    }

    //人脸识别时设置活体检测次数（1-3，超出范围按3处理）
    public void faceAuthSetActionNumber(Integer number) {
        // Out-of-range values are replaced by 3, not rejected. For example, 0 becomes 3 and 5
        // becomes 3, while 2 is stored as 2.
        if (number > 3 || number < 1) {
            number = 3;
        }
        DYRZManager.getInstance().setActionNumber(number);
    }

    //人脸识别
    public void faceAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Face flow, authType 3. It takes an Activity rather than a Context, and DYRZSDKInit
            // hands that Activity to AuthFace.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 3);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, 3, name, idNo, null, null);
            }
        }
    }

    //支付宝授权
    public void alipayAuth(Activity activity, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Both alipayAuth overloads use authType 4. This one passes null name and ID number
            // through to AuthAlipay.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 4);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, 4, null, null, null, null);
            }
        }
    }

    //支付宝授权，需传入姓名和身份证号
    public void alipayAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // Same authType 4 as the other overload, but name and ID number are required and
            // forwarded.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 4);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, 4, name, idNo, null, null);
            }
        }
    }

    /**
     * authType 7. Only the credentials and the transaction id are checked; the flow receives just
     * the Context.
     */
    public void eShiMinAuth(Context context, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 7);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, 7, null, null, null, null);
            }
        }
    }

    //支付宝人脸识别
    public void faceWithAlipayAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // authType 8. It uses the Activity path, like faceAuth.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 8);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(activity, null, 8, name, idNo, null, null);
            }
        }
    }

    //用户信息认证
    public void userInfoAuth(Context context, String name, String idNo, String transactionID, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setDyrzResult(result);
            // authType 10. It uses the Context path with name and ID number.
            if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 || name == null || name.length() == 0 || idNo == null || idNo.length() == 0 || transactionID == null || transactionID.length() == 0) {
                ResultCallBack.resultCallBack("2", "参数不能为空", 10);
            } else {
                DYRZManager.getInstance().setTransactionId(transactionID);
                DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
                dyrzsdkInit.dyrzSDKAppInit(null, context, 10, name, idNo, null, null);
            }
        }
    }

    /**
     * Returns the static value, which is null until getInstance has been given an app id.
     */
    public String getAppID() {
        return mAppID;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
