package com.galnetia.common.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * true for null or "".
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * true when both are null or both hold the same text.
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * Milliseconds as "mm:ss", whole minutes kept past the hour: 245000 gives "04:05", 4500000
	 * gives "75:00".
	 */
	public static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}
}
