/*
 * Parses an Alipay auth reply into its status, result code and auth code. The text is split on
 * semicolons into key=value items. The result item always has its braces removed and is split on
 * ampersands into pairs. Any value that is not found stays null.
 */
package com.garlator.dyrz.utils;

/**
 * 描述： 解析支付宝授权结果
 * resultStatus={9000};memo={...};result={success=true&result_code=200&auth_code=XXX&...}
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param rawResult 支付宝返回的结果串
     * @param removeBrackets 是否去掉值两边的{}
     */
    public AuthResult(String rawResult, boolean removeBrackets) {
        // Example: resultStatus={9000};result={success=true&result_code=200&auth_code=X}. With
        // removeBrackets true this gives status 9000, code 200 and auth code X; with false the
        // status keeps its braces as {9000}.
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus=")) {
                resultStatus = getValue(item, removeBrackets);
            } else if (item.startsWith("result=")) {
                for (String pair : getValue(item, true).split("&")) {
                    if (pair.startsWith("result_code=")) {
                        resultCode = getValue(pair, removeBrackets);
                    } else if (pair.startsWith("auth_code=")) {
                        authCode = getValue(pair, removeBrackets);
                    }
                }
            }
        }
    }

    private String getValue(String item, boolean removeBrackets) {
        // Takes everything after the first '=', so a value that contains '=' stays whole. The
        // callers only pass items matched by a prefix ending in '=', so indexOf never returns -1
        // here.
        String value = item.substring(item.indexOf('=') + 1);
        if (removeBrackets && value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
