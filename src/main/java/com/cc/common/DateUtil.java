/*
 * Converts time text between two SimpleDateFormat patterns; the two public methods differ only in
 * the locale used for parsing.
 */
package com.cc.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Re-writes a time text from one pattern into another. Text that does not parse comes back as it
 * is.
 */
public class DateUtil {

	public static final String FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_NOV_25_2016_HH_MM_SS_A = "MMM dd, yyyy hh:mm:ss a";

	/**
	 * For times from the server, written in a fixed (US) form.
	 */
	public static String changeDateFormat(String date, String fromFormat, String toFormat) {
		return change(date, new SimpleDateFormat(fromFormat, Locale.US), toFormat);
	}

	/**
	 * For times that the phone wrote in its own locale.
	 */
	public static String changeLocalTimeFormat(String date, String fromFormat, String toFormat) {
		return change(date, new SimpleDateFormat(fromFormat), toFormat);
	}

	/**
	 * Formatters are made fresh on each call, and the output uses the default locale. A null or
	 * unparsable date is caught and returned unchanged; "2016-11-25 14:05:09" to
	 * FORMAT_NOV_25_2016_HH_MM_SS_A gives "Nov 25, 2016 02:05:09 PM" in English.
	 */
	private static String change(String date, SimpleDateFormat from, String toFormat) {
		try {
			return new SimpleDateFormat(toFormat).format(from.parse(date));
		} catch (Exception e) {
			return date;
		}
	}
}
