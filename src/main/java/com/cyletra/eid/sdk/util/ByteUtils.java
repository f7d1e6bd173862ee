/*
 * Static helpers convert between byte arrays, hex strings, Byte lists and ints in big- or
 * little-endian order. The methods share no state beyond constant lookup tables and do not call
 * each other, so each can be used alone; hexToBytes reads the uppercase hex that bytesToHex
 * writes, and byteListToArray turns a bytesToByteList result back into an array.
 */
package com.cyletra.eid.sdk.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 字节相关类
 */
public final class ByteUtils {

    /** 
     * 十六进制数组表示 
     */ 
    private static final byte[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'}; 
    
    /** byte数组长度 */
    private static final int BYTE_ARRAY_N = 256;

    /**
     * 十六进制字节流字符串常量
     */
    private static final String HEX_STRING = "0123456789ABCDEF";

    /**
     * 字节中高度左移4位
     */
    private static final int HEX_HEIGHT_OFFSET = 4;

    /**
     * 2字节长度
     */
    private static final int TWO_BYTE = 2;

    /**
     * 4字节长度
     */
    private static final int FOUR_BYTE = 4;

    /**
     * 字符串转换为字节数组
     * 
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    static public byte[] hexToBytes(String hex) {
        int i, j, k;
        // Upper-casing lets lowercase digits match HEX_STRING, and Locale.US keeps locale-specific
        // case rules from changing the letters.
        hex = hex.toUpperCase(Locale.US);
        char[] cs = hex.toCharArray();
        // Integer division drops an odd trailing character, so "ABC" yields the single byte 0xAB.
        byte[] b = new byte[hex.length() / 2];
        for (i = 0; i < b.length; i++) {
            // 高位
            j = HEX_STRING.indexOf(cs[i * 2]);
            // Any non-hex character discards every byte decoded so far and returns an empty array
            // rather than throwing.
            if (j == -1) {
                b = new byte[0];
                break;
            }
            // 高位左移4位
            j = j << HEX_HEIGHT_OFFSET;
            // 低位
            k = HEX_STRING.indexOf(cs[i * 2 + 1]);
            if (k == -1) {
                b = new byte[0];
                break;
            }
            // j already holds the high nibble times 16, so "7F" gives 0x70 + 15 = 0x7F; the cast
            // wraps values above 127 to negative bytes.
            b[i] = (byte) (j + k);
        }
        return b;
    }

    /**
     * 字节数组转十六进制字符串 结尾自动补0x00
     * 
     * @param bs 字节数组
     * @param bsLength 截止值
     * @return 十六进制字符串
     */
    static public String bytesToHex(byte[] bs, int bsLength) {
        int x, k, n;
        // The output is always 2*bsLength characters; when bs is shorter, the unfilled tail stays
        // zero bytes, which become NUL characters in the string.
        byte[] hex = new byte[2 * bsLength];
        k = 0;
        n = 0;
        for (byte b : bs) {
            // Stops once bsLength bytes are encoded, so input past that limit is ignored.
            if (n >= bsLength) {
                break;
            }

            // Masking removes sign extension, so byte -1 becomes 255 and maps to "FF" instead of
            // producing a negative index.
            x = b & 0xFF;
            hex[k++] = HEX_DIGITS[x >>> HEX_HEIGHT_OFFSET];
            hex[k++] = HEX_DIGITS[x & 0x0F];
            n++;
        }
        return new String(hex);
    }

    /**
     * 字节数组转字节列表
     * 
     * @param b 字节数组
     * @return 字节列表
     */
    public static ArrayList<Byte> bytesToByteList(byte[] b) {
        // Null input returns null rather than an empty list.
        if (b != null) {
            ArrayList<Byte> list = new ArrayList<Byte>();
            for (int i = 0; i < b.length; i++) {
                list.add(b[i]);
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * 整型转化为字节BigEndian
     * 
     * @param x 定长digit(eg. x=15, byteSize=2 return {0x00, 0x0f})
     * @param byteSize 生成的字节流长度
     * @return 定长的字节串
     */
    public static ArrayList<Byte> intToByteList(int x, int byteSize) {
        ArrayList<Byte> list = new ArrayList<Byte>();
        for (int i = 0; i < byteSize; i++) {
            // TWO_BYTE * FOUR_BYTE is 8, so byte i takes x shifted right by 8*(byteSize-1-i):
            // x=15, byteSize=2 uses shifts 8 then 0 and gives {0x00, 0x0F}.
            byte byteTemp = (byte) (x >> ((byteSize - i - 1) * TWO_BYTE * FOUR_BYTE));
            list.add(byteTemp);
        }
        return list;
    }

    /**
     * 字节数组转整型 BigEndian
     * 
     * @param b 字节数组
     * @return 整型
     */
    public static int bytesToInt16BE(byte[] b) {
        int a = 0;

        // Reads only b[0] as the high byte and b[1] as the low byte, so the result is in 0..65535;
        // {0x01, 0xFF} gives 255 + (1 << 8) = 511. Arrays shorter than two bytes throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 1; i >= 0; i--) {
            int x = b[i];
            // Adding 256 turns a negative signed byte into its unsigned value, the same as masking
            // with 0xFF.
            if (x < 0) {
                x += BYTE_ARRAY_N;
            }
            a += x << ((1 - i) * TWO_BYTE * FOUR_BYTE);
        }
        return a;
    }

    /**
     * 字节数组转短整型 BigEndian
     * 
     * @param b 字节数组
     * @return 短整型
     */
    public static short bytesToShortBE(byte[] b) {
        // Same big-endian layout as bytesToInt16BE, but the short cast turns values above 0x7FFF
        // negative, so {0xFF, 0xFE} gives -2.
        return (short) (((b[0] & 0xFF) << TWO_BYTE * FOUR_BYTE) | ((b[1] & 0xFF)));
    }

    /**
     * 比较字节数组前几位是否相同 比最短的字节数组还要长，则按最短的算
     * 
     * @param a 字节数组a
     * @param b 字节数组b
     * @param index 比较的位数
     * @return 相同返回真，否则返回假
     */
    public static boolean equalsPrefix(byte[] a, byte[] b, int index) {
        // The compared length is the smallest of a.length, b.length and index, so an empty array
        // or an index of zero or less returns true.
        int minLength = a.length < b.length ? a.length : b.length;
        minLength = index < minLength ? index : minLength;
        boolean flag = true;
        for (int i = 0; i < minLength; i++) {
            if (a[i] != b[i]) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 字节数组前两个字节转字节列表并倒序
     * 
     * @param b 字节数组
     * @param bsLength 截止值（未使用）
     * @return 倒序字节列表
     */
    public static ArrayList<Byte> reverseToByteList(byte[] b, int bsLength) {
        ArrayList<Byte> list = new ArrayList<Byte>();

        // Only b[0] and b[1] are read and bsLength is ignored; the list holds them swapped, so
        // {0x12, 0x34} gives [0x34, 0x12].
        byte[] newByte = new byte[TWO_BYTE];
        // 反向填充
        for (int i = 0; i < TWO_BYTE; i++) {
            
            newByte[TWO_BYTE - 1 - i] = b[i];
        }

        // 填充返回列表
        for (int i = 0; i < TWO_BYTE; i++) {
            list.add(newByte[i]);
        }

        return list;
    }

    /** 
     * 字节列表转字节数组 
     * @param b 字节列表 
     * @return 字节数组 
     */ 
    public static byte[] byteListToArray(ArrayList<Byte> b) { 
        byte[] array = new byte[b.size()]; 
        
        for(int i = 0; i < array.length; i++) { 
            // Unboxing throws NullPointerException if the list holds a null element.
            array[i] = b.get(i);
        } 
        
        return array; 
    } 

    /** 
     * 整型转化字节数组LittleEndian 
     * @param x 整型 
     * @return 字节数组 
     */ 
    static public byte[] intToBytesLE(int x) { 
        byte[] result = new byte[FOUR_BYTE]; 
        
        for(int i = 0; i < result.length; i++) {
            // Least significant byte first: each step keeps the low 8 bits and then shifts right,
            // so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
            result[i] = (byte) x; 
            x = x >> 8; 
        } 
        
        return result; 
    } 
    
    /** 
     * 字节数组转整型 LittleEndian 
     * @param b 字节数组 
     * @return 整型 
     */ 
    public static int bytesToIntLE(byte[] b) {
        if (null == b) {
            throw new IllegalArgumentException("parameter b is null");
        }
        
        int a = 0;
        
        for(int i = 0; i < b.length; i++) { 
            // Byte i lands at bit 8*i, and arrays shorter than four bytes leave the upper bits
            // zero, so {0x34, 0x12} gives 0x1234.
            a = a | ((b[i] & 0xFF) << (i << 3));
        }
        
        return a;
    }
    
	/**
	 * checkBoolean calls booleanValue only so that a null Boolean throws NullPointerException; the
	 * unboxed value itself is discarded.
	 */
	public final static class BooleanChecker {
		public static void checkBoolean(Boolean b) {
			b.booleanValue();
		}
	}
   
}
