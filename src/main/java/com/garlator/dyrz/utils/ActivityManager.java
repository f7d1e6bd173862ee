/*
 * Process-wide registry of SDK screens, keyed by name in insertion order, so a flow can finish
 * them one at a time or all together. Entries hold the activities until closeActivity or
 * closeAllActivity removes them.
 */
package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述： SDK页面管理，认证结束时统一关闭
 */
public class ActivityManager {

    private static ActivityManager mInstance;

    private Map<String, Activity> mActivityMap = new LinkedHashMap<String, Activity>();

    public static synchronized ActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityManager();
        }
        return mInstance;
    }

    public void putActivity(String name, Activity activity) {
        // A duplicate name replaces the earlier activity without finishing it.
        mActivityMap.put(name, activity);
    }

    /**
     * 关闭并移除一个页面
     */
    public void closeActivity(String name) {
        Activity activity = mActivityMap.remove(name);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 关闭全部页面
     */
    public void closeAllActivity() {
        // Copies and clears before finishing, so the loop never walks a changing map and any later
        // closeActivity from those screens finds no entry.
        List<Activity> activities = new ArrayList<Activity>(mActivityMap.values());
        mActivityMap.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
