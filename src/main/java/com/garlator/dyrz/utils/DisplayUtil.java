/*
 * Returns the display size in pixels from the resources' display metrics as a Point, with x
 * holding the width and y the height.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 描述： 屏幕尺寸
 */
public class DisplayUtil {

    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
