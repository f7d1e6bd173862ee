/*
 * Checks an identity number in either the 15-digit or the 18-digit form. The embedded birth date
 * must be a real date no later than today, and in the 18-digit form the last character must equal
 * the checksum computed from the first 17 digits.
 */
package com.garlator.dyrz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述： 身份证号校验
 */
public class ValidateUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 18位：17位数字+校验位(0-9或X)，出生日期有效；15位：全数字，出生日期(19yyMMdd)有效
     */
    public static boolean validateIdentityCard(String id) {
        if (id.matches("\\d{15}")) {
            // Digits 6 to 11 of the 15-digit form are yyMMdd, so prefixing "19" turns "850412"
            // into "19850412".
            return isBirthday("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum modulo 11 indexes the table: a sum of 35 gives 2, so the last
        // character must be 'X'. A lowercase 'x' has already failed the pattern.
        return "10X98765432".charAt(sum % 11) == id.charAt(17) && isBirthday(id.substring(6, 14));
    }

    /**
     * yyyyMMdd为真实日期且不晚于今天
     */
    private static boolean isBirthday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a date such as "19990230" instead of rolling it over into
        // March.
        format.setLenient(false);
        try {
            return !format.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
