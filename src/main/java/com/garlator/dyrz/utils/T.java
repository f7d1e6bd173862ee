/*
 * Shows a short Toast; it must be called on a thread with a Looper, usually the main thread.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述： Toast提示
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
