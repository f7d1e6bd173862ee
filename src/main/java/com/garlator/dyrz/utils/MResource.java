/*
 * Resolves a resource ID by type and name within the app's own package; getIdentifier returns 0
 * when nothing matches.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

/**
 * 描述： 按名称取资源ID
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
