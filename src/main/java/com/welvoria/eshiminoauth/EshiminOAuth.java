/*
 * Starts an OAuth authorization on Android, either by launching a fixed activity in another
 * installed app or by opening the in-app WebViewActivity. getOAuth picks the path: both the
 * package and its activity class must be present before it calls ssoOAuth, and otherwise it calls
 * wapOAuth. Every path copies the same eight fields from the held OAuthObject and AppInfo into the
 * intent's extras, so those two objects must be non-null before any call.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class EshiminOAuth {
	private static String SHIMINYUN_PACKAGE_NAME = "mobi.welvoria.apps.android.shsmy.phone";
	private static String SHIMINYUN_CLASS_NAME = "mobi.welvoria.apps.android.shsmy.phone.ui.ThirdPartyCallActivity";
	public Context context;
	public OAuthObject oAuthObject;
	public AppInfo appInfo;

	public EshiminOAuth(Context context, OAuthObject oAuthObject,
			AppInfo appInfo) {
		this.context = context;
		this.oAuthObject = oAuthObject;
		this.appInfo = appInfo;
	}

	public void getOAuth() {
		if (Utils.isInstalled(context, SHIMINYUN_PACKAGE_NAME)
				&& Utils.classIsExist(context, SHIMINYUN_PACKAGE_NAME,
						SHIMINYUN_CLASS_NAME)) {
			ssoOAuth();
		} else {
			wapOAuth();
		}
	}

	public void ssoOAuth() {
		// The installation check is repeated so that a direct call still falls back to the web
		// flow when the package is missing.
		if (Utils.isInstalled(context, SHIMINYUN_PACKAGE_NAME)) {
			Bundle bundle = new Bundle();
			bundle.putString("client_id", oAuthObject.getClient_id());
			bundle.putString("response_type", oAuthObject.getResponse_type());
			bundle.putString("redirect_uri", oAuthObject.getRedirect_uri());
			bundle.putString("scope", oAuthObject.getScope());
			bundle.putString("grant_type", oAuthObject.getGrant_type());
			bundle.putString("client_secret", oAuthObject.getClient_secret());
			bundle.putString("packageName", appInfo.getPackageName());
			bundle.putString("className", appInfo.getClassName());

			Intent mIntent = new Intent();
			mIntent.setClassName(SHIMINYUN_PACKAGE_NAME, SHIMINYUN_CLASS_NAME);
			mIntent.putExtras(bundle);
			// No FLAG_ACTIVITY_NEW_TASK is added here, so context should be an Activity; Android
			// requires that flag when starting from other contexts.
			context.startActivity(mIntent);
		} else {
			wapOAuth();
		}
	}

	public void wapOAuth() {
		Bundle bundle = new Bundle();
		bundle.putString("client_id", oAuthObject.getClient_id());
		bundle.putString("response_type", oAuthObject.getResponse_type());
		bundle.putString("redirect_uri", oAuthObject.getRedirect_uri());
		bundle.putString("scope", oAuthObject.getScope());
		bundle.putString("grant_type", oAuthObject.getGrant_type());
		bundle.putString("client_secret", oAuthObject.getClient_secret());
		bundle.putString("packageName", appInfo.getPackageName());
		bundle.putString("className", appInfo.getClassName());

		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtras(bundle);
		// The NEW_TASK flag lets this start from any Context, including an application or service
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Works like ssoOAuth but adds NEW_TASK, and when the package is missing it does nothing, with
	 * no web fallback.
	 */
	public void OAuth() {
		if (Utils.isInstalled(context, SHIMINYUN_PACKAGE_NAME)) {
			Bundle bundle = new Bundle();
			bundle.putString("client_id", oAuthObject.getClient_id());
			bundle.putString("response_type", oAuthObject.getResponse_type());
			bundle.putString("redirect_uri", oAuthObject.getRedirect_uri());
			bundle.putString("scope", oAuthObject.getScope());
			bundle.putString("grant_type", oAuthObject.getGrant_type());
			bundle.putString("client_secret", oAuthObject.getClient_secret());
			bundle.putString("packageName", appInfo.getPackageName());
			bundle.putString("className", appInfo.getClassName());

			Intent mIntent = new Intent();
			mIntent.setClassName(SHIMINYUN_PACKAGE_NAME, SHIMINYUN_CLASS_NAME);
			mIntent.putExtras(bundle);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}
}
