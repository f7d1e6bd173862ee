/*
 * Reads and writes whole UTF-8 text files in the app's private files directory, addressed by bare
 * file name. A write followed by a read of the same name returns the text written.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述： 应用私有文件读写
 */
public class DYFileUtil {

    /**
     * 读取文本，文件不存在或读取失败时返回""
     */
    public static String read(Context context, String name) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it ends in
            // the catch and yields "".
            FileInputStream in = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoding only after every 4096-byte chunk is collected keeps intact any multi-byte
            // character that spans a chunk boundary.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文本，覆盖原内容
     */
    public static void write(Context context, String name, String text) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
