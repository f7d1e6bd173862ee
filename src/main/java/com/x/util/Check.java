/*
 * Treats null and zero-length strings as empty; a string of spaces counts as non-empty.
 */
package com.x.util;

public class Check {
    /**
     * null或空串返回true
     */
    public static boolean IsStringNULL(String s) {
        return s == null || s.length() == 0;
    }
}
