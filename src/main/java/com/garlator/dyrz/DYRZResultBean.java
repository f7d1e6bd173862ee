/*
 * Mutable holder for one authentication outcome, with a getter and setter per field and no
 * validation. Every field stays null until its setter is called.
 */
package com.garlator.dyrz;

/**
 * 描述： 认证结果
 */
public class DYRZResultBean {

    /**
     * Kept as text: AuthBank reports failures such as 3001, 2002 and 3002 as strings next to "0".
     */
    private String code;//结果码，"0"为认证成功
    private String msg;//结果描述
    private Integer authType;//认证方式
    private String token;//授权token
    private String data;//附加数据(如人脸图片)

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
