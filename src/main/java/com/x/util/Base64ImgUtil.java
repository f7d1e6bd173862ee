/*
 * Converts images between raw bytes and Base64 text: two GetImageStr overloads encode either a
 * byte array or a file's contents, and GenerateImageByte decodes a string back to bytes. Null
 * input, read failures and decode errors all make these methods return null rather than throw,
 * with a stack trace printed for the errors.
 */
package com.x.util;

import BASE64.BASE64Decoder;
import BASE64.BASE64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64ImgUtil {
    public static String GetImageStr(byte[] data) {

        if (data == null) {
            return null;
        }

        return BASE64Encoder.encode(data);
    }

    /**
     * A null or empty path returns null before the file is touched.
     */
    public static String GetImageStr(String imgFilePath) {
        if (imgFilePath == null || "".equals(imgFilePath)) {
            return null;
        }

        byte[] data = null;
        InputStream in = null;
        try
        {
            in = new FileInputStream(imgFilePath);
            // Size comes from available(); for an empty file data stays null, so the method
            // returns null instead of an empty string.
            int i = in.available();
            if (i > 0) {
                data = new byte[i];
                in.read(data);
            }
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (data == null) {
            return null;
        }

        return BASE64Encoder.encode(data);
    }

    public static byte[] GenerateImageByte(String imgStr) {
        if (imgStr == null) {
            return null;
        }
        BASE64Decoder decoder = new BASE64Decoder();
        try {
            byte[] b = decoder.decodeBuffer(imgStr);

            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }

            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
