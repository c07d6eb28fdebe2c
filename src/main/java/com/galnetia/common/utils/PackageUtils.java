/*
 * Reads the app's own version name and code through one package lookup, each getter giving a
 * fallback when the lookup fails.
 */
package com.galnetia.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtils {

	/**
	 * 版本名称, "" when the package cannot be read.
	 */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : "";
	}

	/**
	 * 版本号, 0 when the package cannot be read.
	 */
	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo() {
		Context context = UIUtils.getContext();
		try {
			// Flags 0 requests no optional sections; the version fields come regardless.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e);
			// Callers turn null into their fallbacks.
			return null;
		}
	}
}
