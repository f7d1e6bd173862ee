/*
 * Provides debug logging behind a static switch, and package-manager checks for whether an app is
 * installed or whether a class can be found, falling back to the package's first launcher
 * activity.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Utils{
	/**
	 * Off by default, so logV does nothing until setShowLog(true) is called.
	 */
	private static boolean showLog = false;
	public static void setShowLog(boolean show){
		showLog = show;
	}
	public static void logV(String info){
		if(showLog){
			Log.v("test", info);
		}
	}
	
	/**
	 * Returns true without checking when packageName is not the caller's own package. For its own
	 * package it tries to load className. If that fails, it accepts the name only when it matches
	 * the first launcher activity resolved for that package.
	 */
	public static boolean classIsExist(Context ctx,String packageName,String className){
		if(ctx.getPackageName().equals(packageName)){
			try{
				Class.forName(className);
			}catch(ClassNotFoundException e){
				e.printStackTrace();
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            intent.setPackage(packageName);
	            List<ResolveInfo> resolveinfoList = ctx.getPackageManager().queryIntentActivities(intent, 0);
	            // Only the first launcher activity is compared; a package with none gives false.
	            ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
	            if (resolveinfo != null&&className.equals(resolveinfo.activityInfo.name)) {  
					return true;
	            }  
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断指定包名的应用是否安装
	 */
	public static boolean isInstalled(Context ctx,String packageName) {
		 final PackageManager packageManager = ctx.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Exact, case-sensitive match against every installed package name.
        return pName.contains(packageName);
	}
}
