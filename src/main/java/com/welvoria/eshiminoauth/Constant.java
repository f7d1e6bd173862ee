/*
 * Holds three fixed HTTPS address strings as public constants for other classes; nothing in this
 * class reads them.
 */
package com.welvoria.eshiminoauth;

public class Constant {
	public static final String LOADING_URL_INFO = "https://api.oauth-provider.example/api/v1/user/getBasicInfo/";
	public static final String URL_INFO = "https://api.oauth-provider.example/api/oauth/token";
	public static final String WAP_BASE_URL = "https://api.oauth-provider.example/api/oauth/authorize";
}
