package com.valbevan.vssmobile.utils;

import android.util.Log;

public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}
}
