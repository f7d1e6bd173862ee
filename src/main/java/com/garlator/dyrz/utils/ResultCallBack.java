package com.garlator.dyrz.utils;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.model.DYRZManager;

/** 调用返回结果
 */

public class ResultCallBack {

    /**
     * 返回到调用方
     *
     * @param authCode
     * @param msg
     * @param authMethod
     */
    public static void resultCallBack(String authCode, String msg, Integer authMethod) {
        resultCallBack(authCode, msg, "", authMethod,"");
    }

    /**
     * 返回到调用方
     *
     * @param authCode
     * @param msg
     * @param token
     * @param authMethod
     */
    public static void resultCallBack(String authCode, String msg, String token, Integer authMethod) {
        resultCallBack(authCode, msg, token, authMethod,"");
    }

    /**
     * 返回到调用方
     *
     * @param authCode
     * @param msg
     * @param authMethod
     * @param data
     */
    public static void resultCallBack(String authCode, String msg, Integer authMethod,
                                      String data) {
        resultCallBack(authCode, msg, "", authMethod, data);
    }

    /**
     * 返回到调用方
     *
     * @param authCode
     * @param msg
     * @param token
     * @param authMethod
     * @param data
     */
    public static void resultCallBack(String authCode, String msg, String token, Integer authMethod,
                                      String data) {
        if (DYRZManager.getInstance().getDyrzResult() != null) {
            DYRZResultBean resultBean = new DYRZResultBean();
            resultBean.setCode(authCode);
            resultBean.setMsg(msg);
            resultBean.setAuthType(authMethod);
            resultBean.setToken(token);
            resultBean.setData(data);
            DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
            ActivityManager.getInstance().closeAllActivity();
        }
    }
}
