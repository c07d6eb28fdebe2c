package com.galnetia.common.utils;

import android.util.Log;

/**
 * 日志工具, all lines under one tag.
 */
public class LogUtils {

	private static final String TAG = "Galnetia";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	/**
	 * Logs the throwable with its stack trace.
	 */
	public static void e(Throwable tr) {
		Log.e(TAG, "", tr);
	}
}
