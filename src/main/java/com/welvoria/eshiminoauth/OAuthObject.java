/*
 * Immutable bundle of OAuth request parameters, set only through the constructor and read through
 * getters. Nothing is validated, so null or empty values pass through unchanged. The constructor
 * takes its arguments in field order: client_id, response_type, redirect_uri, scope, grant_type,
 * client_secret.
 */
package com.welvoria.eshiminoauth;

/**
 * OAuth授权参数
 */
public class OAuthObject {
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String scope;
	private String grant_type;
	private String client_secret;

	public OAuthObject(String client_id, String response_type, String redirect_uri,
			String scope, String grant_type, String client_secret) {
		this.client_id = client_id;
		this.response_type = response_type;
		this.redirect_uri = redirect_uri;
		this.scope = scope;
		this.grant_type = grant_type;
		this.client_secret = client_secret;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getResponse_type() {
		return response_type;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public String getScope() {
		return scope;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public String getClient_secret() {
		return client_secret;
	}
}
