/*
 * Wipes every cookie in the shared WebView CookieManager.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * WebView的COOKIE处理
 */
public class NetworkHelper {

	/**
	 * 清除WebView的全部COOKIE，登录页每次重新登录
	 */
	public static void clearCookies(Context context, String url) {
		// removeAllCookies runs asynchronously, and the null callback means its completion is not
		// reported.
		CookieManager.getInstance().removeAllCookies(null);
	}
}
