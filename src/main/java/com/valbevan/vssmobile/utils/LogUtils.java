package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.log.AppLogger;

/**
 * Both methods forward tag and message to AppLogger.i; info is an alias of i.
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		AppLogger.i(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}
}
