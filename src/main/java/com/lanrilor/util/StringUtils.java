package com.lanrilor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True when str is not empty and starts with '{' or '['.
	 */
	public static boolean isNoEmptyAndIsJson(String str) {
		// Only the first character is checked. Leading whitespace fails, and the text is never
		// parsed.
		return !isEmpty(str) && (str.startsWith("{") || str.startsWith("["));
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean validateMobileNO(String mobile) {
		// matches tests the whole string, so extra characters before or after fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * value rounded half-up to scale decimal places.
	 */
	public static double getDecimal(double value, int scale) {
		// valueOf uses the double's shortest decimal text, so 2.675 at scale 2 gives 2.68 and not
		// the 2.67 its binary value would give.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * An epoch-milliseconds stamp as the time since then: 刚刚, N分钟前, N小时前, N天前, or past 30 days
	 * the date.
	 */
	public static String getStandardDate(String stamp) {
		if (isEmpty(stamp)) {
			return "";
		}
		// Throws NumberFormatException on non-numeric text.
		long time = Long.parseLong(stamp);
		// A stamp in the future gives negative seconds and shows 刚刚.
		long seconds = (System.currentTimeMillis() - time) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 30 * 86400) {
			// Example: 29 days and 23 hours gives "29天前", and exactly 30 days falls through to the
			// date.
			return seconds / 86400 + "天前";
		}
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * An epoch-milliseconds stamp as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(String stamp) {
		if (isEmpty(stamp)) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(stamp)));
	}
}
