/*
 * Scales a bitmap to a target width, keeping its aspect ratio.
 */
package com.x.util;

import android.graphics.Bitmap;

public class MiniBitmap {
    /**
     * 按宽度等比缩放
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int width) {
        // Multiplying before dividing keeps precision: 4000x3000 scaled to width 800 gives
        // 3000*800/4000 = 600. Any fraction is truncated.
        int height = bmp.getHeight() * width / bmp.getWidth();
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }
}
