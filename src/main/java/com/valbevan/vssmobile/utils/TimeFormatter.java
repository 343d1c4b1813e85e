package com.valbevan.vssmobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
