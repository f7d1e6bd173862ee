/*
 * Immutable pair of a package name and an activity class name that identify the page shown once
 * authorization finishes.
 */
package com.welvoria.eshiminoauth;

/**
 * 授权完成后返回的应用页面
 */
public class AppInfo {
	private String packageName;
	private String className;

	public AppInfo(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}
}
