/*
 * Static helpers for the authentication flow: fixed-format timestamps, random and UUID
 * identifiers, Base64 and hex conversion, checks that arguments are present, and reading and
 * writing small app-private files. The hex conversion also feeds SSLUtils.signToHex. Three lookup
 * tables turn numeric verification results and server error strings into message text or into the
 * string codes handed back to callers. getCurrentTime() and getBizTime() share two static
 * SimpleDateFormat instances; the other methods keep no state.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

/**
 * 工具方法
 */
public class Utils {
    /**
     * Shared by every getCurrentTime() call; it uses the default locale and time zone.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Backs getBizTime, which gives a 14-digit timestamp with no separators.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * 获取时间格式yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public static String getCurrentTime() {
        Date d = new Date();
        return formatter.format(d);
    }

    public static String getBizTime() {
        Date d = new Date();
        return format.format(d);
    }

    /**
     * 生成16位随机数 base64编码
     *
     * @return String
     */
    public static String getRandom16Number() {
        // 16 bytes from SecureRandom encode to 24 Base64 characters ending in "==", so the result
        // is text, not decimal digits.
        byte[] b16 = new byte[16];
        Random r = new SecureRandom();
        r.nextBytes(b16);
        return Base64.encodeToString(b16, Base64.NO_WRAP);
    }

    /**
     * 获取byte 的Base64编码值
     *
     * @param data
     * @return
     */
    public static String getBASE64(byte[] data) {
        // Null or empty input gives an empty string instead of throwing.
        if (null == data || data.length == 0) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 验证参数是否都不为null (Null or ""都返回false)
     *
     * @return true 都包含内容
     */
    public static boolean isAllNotNull(String... args) {
        // Stops at the first null or empty argument; called with no arguments it returns true.
        for (String str : args) {
            if (null == str || str.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 生成UUID
     *
     * @return
     */
    public static String createUUID() {
        // Dropping the hyphens leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @param b
     * @return
     *
     * 字节转16进制大写字符串
     */
    public static String byte2Hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than "ffffffff",
            // and a single digit such as "a" is padded to "0a" below.
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }

    /**
     * 16进制字符串转字节
     *
     * @param str
     * @return
     */
    public static byte[] hex2Byte(String str) {
        if (str == null)
            return null;
        // Trimming first means surrounding whitespace does not count toward the even-length check.
        str = str.trim();
        int len = str.length();
        // Null, blank or odd-length input returns null, because two characters form each byte.
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                // Each pair is parsed with a 0x prefix, so "7F" gives 127 and "FF" gives 255,
                // which the cast turns into -1; a non-hex pair throws and the method returns null.
                b[i / 2] = (byte) Integer.decode("0x" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将字符串写入应用私有文件
     *
     * @param context
     * @param data
     * @param fileName
     */
    public static void saveFile(Context context, String data, String fileName) {
        FileOutputStream out = null;
        PrintStream ps = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ps = new PrintStream(out);
            // println adds a line separator after the data.
            ps.println(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                    // ps is only set after out opens, so a null ps here would mean the stream
                    // wrapper failed to be created after the file opened.
                    ps.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取应用私有文件内容（去掉空白字符）
     *
     * @param context
     * @param fileName
     * @return
     */
    public static StringBuffer readFile(Context context, String fileName) {
        StringBuffer sb = new StringBuffer();
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            // Scanner splits on whitespace and the tokens are joined, so spaces and newlines,
            // including the one saveFile adds, are removed.
            Scanner s = new Scanner(in);
            while (s.hasNext()) {
                sb.append(s.next());
            }
            s.close();
        } catch (Exception e) {
            // A missing or unreadable file prints the trace and returns whatever was read so far,
            // often an empty buffer.
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 错误信息
     *
     * @param errCode
     * @return
     */
    public static String getVerifyErrInfo(int errCode) {
        // Result 1 maps to the success text, 2 to 18 and 100 to fixed messages, and any other
        // value to a generic text with the number appended; 42, for example, ends with ":42".
        String strMsg;
        switch (errCode) {
            case 2:
                strMsg = "比对不一致";
                break;
            case 3:
                strMsg = "身份证号姓名不一致";
                break;
            case 4:
                strMsg = "未查询到数据";
                break;
            case 5:
                strMsg = "身份比对一致，库中无照片";
                break;
            case 6:
                strMsg = "银行卡号一致，手机号不一致";
                break;
            case 7:
                strMsg = "无效银行卡";
                break;
            case 8:
                strMsg = "无效手机号";
                break;
            case 9:
                strMsg = "人脸识别比对不一致";
                break;
            case 10:
                strMsg = "未实名";
                break;
            case 11:
                strMsg = "保存失败";
                break;
            case 12:
                strMsg = "无法验证";
                break;
            case 13:
                strMsg = "证件号格式错误";
                break;
            case 14:
                strMsg = "证件号格式失效";
                break;
            case 15:
                strMsg = "暂无查询结果";
                break;
            case 16:
                strMsg = "人脸识别相识度低";
                break;
            case 17:
                strMsg = "检测人脸失败";
                break;
            case 18:
                strMsg = "人脸识别检测多张人脸";
                break;
            case 100:
                strMsg = "比对失败（或认证失败";
                break;
            case 1:
                strMsg = "认证成功";
                break;
            default:
                strMsg = "其它错误:" + errCode;
                break;
        }
        return strMsg;
    }

    /**
     * Parallels getVerifyErrInfo: 1 gives "0", 2 to 10 give "5000" to "5008" in order, 11 to 15
     * give "5012" to "5016", 16, 17 and 18 give "5011", "5017" and "5010", and 100 or any unknown
     * value gives "5009".
     */
    public static String getVerifyErrCode(int errCode) {
        String strMsg;
        switch (errCode) {
            case 2:
                strMsg = "5000";
                break;
            case 3:
                strMsg = "5001";
                break;
            case 4:
                strMsg = "5002";
                break;
            case 5:
                strMsg = "5003";
                break;
            case 6:
                strMsg = "5004";
                break;
            case 7:
                strMsg = "5005";
                break;
            case 8:
                strMsg = "5006";
                break;
            case 9:
                strMsg = "5007";
                break;
            case 10:
                strMsg = "5008";
                break;
            case 11:
                strMsg = "5012";
                break;
            case 12:
                strMsg = "5013";
                break;
            case 13:
                strMsg = "5014";
                break;
            case 14:
                strMsg = "5015";
                break;
            case 15:
                strMsg = "5016";
                break;
            case 16:
                strMsg = "5011";
                break;
            case 17:
                strMsg = "5017";
                break;
            case 18:
                strMsg = "5010";
                break;
            case 100:
                strMsg = "5009";
                break;
            case 1:
                strMsg = "0";
                break;
            default:
                strMsg = "5009";
                break;
        }
        return strMsg;
    }

    /**
     * 服务端错误码对照
     *
     * @param errCode
     * @return
     */
    public static String getServerErrCode(String errCode) {
        // Server error strings from the first prefix map to "6000" to "6006", those from the
        // second to "7000" to "7023", and any unknown string to "7024"; a null errCode throws
        // NullPointerException in the string switch.
        String strMsg;
        switch (errCode) {

            case "SHECA.authentication_fail":
                strMsg = "6000";
                break;
            case "SHECA.invalid_transaction_id":
                strMsg = "6001";
                break;
            case "SHECA.no_valid_arrangement":
                strMsg = "6002";
                break;
            case "SHECA.openid_parameter_invalid":
                strMsg = "6003";
                break;
            case "SHECA.parameter_invalid":
                strMsg = "6004";
                break;
            case "SHECA.system_error":
                strMsg = "6005";
                break;
            case "SHECA.transaction_id_expired":
                strMsg = "6006";
                break;
            case "SHOP.missing_authtemplate_param":
                strMsg = "7000";
                break;
            case "SHOP.app_invoke_excess_limitation":
                strMsg = "7001";
                break;
            case "SHOP.invoke_isp_error":
                strMsg = "7002";
                break;
            case "SHOP.invalid_openid_param":
                strMsg = "7003";
                break;
            case "SHOP.cache_page_param_error":
                strMsg = "7004";
                break;
            case "SHOP.sign_system_param_error":
                strMsg = "7005";
                break;
            case "SHOP.sign_page_param_error":
                strMsg = "7006";
                break;
            case "SHOP.verify_sign_app_public_key_error":
                strMsg = "7007";
                break;
            case "SHOP.decode_private_key_error":
                strMsg = "7008";
                break;
            case "SHOP.missing_interfaceconfig":
                strMsg = "7009";
                break;
            case "SHOP.invalid_charset_param":
                strMsg = "7010";
                break;
            case "SHOP.missing_charset_param":
                strMsg = "7011";
                break;
            case "SHOP.missing_sign_param":
                strMsg = "7012";
                break;
            case "SHOP.missing_params_param":
                strMsg = "7013";
                break;
            case "SHOP.invalid_channel_param":
                strMsg = "7014";
                break;
            case "SHOP.invalid_app_status":
                strMsg = "7015";
                break;
            case "SHOP.invalid_appruntime_state":
                strMsg = "7016";
                break;
            case "SHOP.invalid_platform_appid_param":
                strMsg = "7017";
                break;
            case "SHOP.missing_platform_appid_param":
                strMsg = "7018";
                break;
            case "SHOP.unknow_error":
                strMsg = "7019";
                break;
            case "SHOP.invalid_appid_param":
                strMsg = "7020";
                break;
            case "SHOP.missing_appid_param":
                strMsg = "7021";
                break;
            case "SHOP.token_invalid":
                strMsg = "7022";
                break;
            case "SHOP_user_not_regist":
                strMsg = "7023";
                break;
            default:
                strMsg = "7024";
                break;
        }
        return strMsg;
    }

    /**
     * 获取当前时间
     *
     * @param sdfOrMat "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String getCurrentTime(String sdfOrMat) {
        Date date = new Date();
        // A new formatter is built on every call from the caller's pattern, so an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(sdfOrMat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * @param birthDay "1996"
     * @return
     */
    public static int getCurrentAge(String birthDay) {
        // The birth year is subtracted from the current four-digit year, ignoring month and day; a
        // non-numeric birthDay throws NumberFormatException.
        String year = Utils.getCurrentTime("yyyy");
        return Integer.parseInt(year) - Integer.parseInt(birthDay);
    }
}
