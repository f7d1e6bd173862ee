/*
 * Requests the camera and storage permissions an activity still lacks, evaluates the grant results
 * and shows a dialog that cannot be cancelled when something was refused. permissionSet starts the
 * request with request code 0. The caller passes the results from onRequestPermissionsResult to
 * hasAllPermissionGranted and, on false, calls showMissingPermissionDialog, whose 取消 button runs
 * the listener given to the constructor.
 */
package com.x.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermServer {
    public static final String[] PERMISSION_BODY = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private Activity mActivity;
    private DialogInterface.OnClickListener mCancelListener;

    public CheckPermServer(Activity activity, DialogInterface.OnClickListener cancelListener) {
        mActivity = activity;
        mCancelListener = cancelListener;
    }

    /**
     * 申请未授予的权限(请求码0)，有需申请的返回true，全部已授予返回false
     */
    public boolean permissionSet(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // Only permissions that are still not granted are requested; for example, if CAMERA
            // alone is granted, the other two are asked for.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 0);
        return true;
    }

    /**
     * Any entry that is not granted gives false; an empty array gives true.
     */
    public boolean hasAllPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示缺少权限，取消按钮回调调用方
     */
    public void showMissingPermissionDialog() {
        // Back presses and outside taps do not dismiss the dialog, so it can only be left through
        // 取消 and mCancelListener.
        new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("当前应用缺少相机或存储权限，请在设置中开启后重试。")
                .setNegativeButton("取消", mCancelListener)
                .setCancelable(false)
                .show();
    }
}
