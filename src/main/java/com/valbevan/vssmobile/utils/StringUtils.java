package com.valbevan.vssmobile.utils;

import android.os.Handler;
import android.os.Message;

/**
 * toInt trims before parsing, so " 42 " gives 42, while null, "" or "4x" give the default.
 * parseInt and the one-argument sendMessage are aliases, and both send methods skip a null
 * handler.
 */
public class StringUtils {

	/**
	 * 字符串转整数, 为空或格式不对时返回默认值
	 */
	public static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int parseInt(String value, int defaultValue) {
		return toInt(value, defaultValue);
	}

	/**
	 * 向handler发送结果码, handler为空时不发送
	 */
	public static void sendResult(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void sendMessage(Handler handler, int what) {
		sendResult(handler, what);
	}

	public static void sendMessage(Handler handler, Message message) {
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
