/*
 * Transforms bitmaps by a Matrix and encodes them as JPEG through compress: as raw bytes at
 * quality 100, or as a single-line Base64 string at quality 90.
 */
package com.x.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BmpUtil {
    /**
     * 按matrix变换图片，recycle为true且生成了新图时回收原图
     */
    public static Bitmap getBitmap(Bitmap bmp, Matrix matrix, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // createBitmap can return the source itself, for example with an identity matrix, and
        // recycling it in that case would break the returned bitmap.
        if (recycle && result != bmp) {
            bmp.recycle();
        }
        return result;
    }

    /**
     * JPEG(质量90)的Base64字符串，不换行
     */
    public static String bmpToString(Bitmap bmp) {
        return Base64.encodeToString(compress(bmp, 90), Base64.NO_WRAP);
    }

    /**
     * JPEG字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bmp) {
        return compress(bmp, 100);
    }

    private static byte[] compress(Bitmap bmp, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }
}
