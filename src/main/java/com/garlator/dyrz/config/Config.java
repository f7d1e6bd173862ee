package com.garlator.dyrz.config;

/**
 * 平台接口路径（拼接在 /v1 之后）
 */
public class Config {
    //授权码换取 access_token
    public static final String auth_token = "/auth/token";
    //获取用户信息
    public static final String user_info = "/user/info";
}
