package com.galnetia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化工具
 */
public class FormatUtils {

	/**
	 * Formats a time in epoch milliseconds with the pattern, in the default time zone:
	 * formatDate("yyyy-MM-dd HH:mm:ss", t) gives "2016-05-04 13:02:09".
	 */
	public static String formatDate(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
