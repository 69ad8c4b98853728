package com.garsaria.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * The day of a time in milliseconds, e.g. "2014-05-01".
	 */
	public static String formatYMD(long time) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * The time of day, e.g. "13:05:09".
	 */
	public static String formatHMS(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}
}
