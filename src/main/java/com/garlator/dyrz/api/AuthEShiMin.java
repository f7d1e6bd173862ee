/*
 * Starts the EshiminOAuth authorization flow using the client settings from Constants, with
 * response type code and grant type authorization_code. The method returns nothing. AppInfo hands
 * the library this package name and the EShiMinResultActivity class name.
 */
package com.garlator.dyrz.api;

import android.content.Context;

import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.ui.EShiMinResultActivity;
import com.welvoria.eshiminoauth.AppInfo;
import com.welvoria.eshiminoauth.EshiminOAuth;
import com.welvoria.eshiminoauth.OAuthObject;

/**
 * 描述： e市民认证，发起OAuth授权，结果回到EShiMinResultActivity
 */
public class AuthEShiMin {

    /**
     * @param context 调用者上下文
     */
    public void authEShiMin(Context context) {
        OAuthObject oAuthObject = new OAuthObject(Constants.ESHIMIN_CLIENT_ID, "code", Constants.ESHIMIN_REDIRECT_URI,
                Constants.ESHIMIN_SCOPE, "authorization_code", Constants.ESHIMIN_CLIENT_SECRET);
        AppInfo appInfo = new AppInfo(context.getPackageName(), EShiMinResultActivity.class.getName());
        new EshiminOAuth(context, oAuthObject, appInfo).getOAuth();
    }
}
