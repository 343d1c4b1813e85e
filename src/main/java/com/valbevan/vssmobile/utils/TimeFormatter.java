package com.valbevan.vssmobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A new SimpleDateFormat is made on every call, so threads share no formatter state. Parsing is
 * lenient by default, so out-of-range fields roll over instead of failing. Null or unparsable
 * input comes back unchanged.
 */
public class TimeFormatter {

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * 报警时间yyyyMMddHHmmss显示为yyyy-MM-dd HH:mm:ss; 格式不对时原样返回
	 */
	public static String formatTime(String alarmTime) {
		try {
			Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(alarmTime);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
		} catch (Exception e) {
			return alarmTime;
		}
	}
}
