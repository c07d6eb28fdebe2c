/*
 * Reports the API level of the Android release the device runs.
 */
package com.galnetia.common.utils;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtils {

	/**
	 * 系统SDK版本号
	 */
	public static int getOSVersionSDKINT() {
		return Build.VERSION.SDK_INT;
	}
}
