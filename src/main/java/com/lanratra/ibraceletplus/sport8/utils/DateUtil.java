package com.lanratra.ibraceletplus.sport8.utils;

import java.util.Locale;

public class DateUtil {

	/**
	 * Formats elapsed seconds as HH:mm:ss; the hours keep counting past 23.
	 */
	public static String getTime(long seconds) {
		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		long second = seconds % 60;
		// For example, 3725 gives "01:02:05" and 90000 gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}
}
