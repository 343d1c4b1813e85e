/*
 * Resolves a string through the application instance and posts a short toast to the main looper,
 * so any thread can call it; showToast is an alias of show.
 */
package com.valbevan.vssmobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valbevan.vssmobile.VSSApplication;

/**
 * 在主线程显示短提示
 */
public class ToastUtils {

	public static void show(int stringRes) {
		showText(VSSApplication.getInstance().getString(stringRes));
	}

	public static void showToast(int stringRes) {
		show(stringRes);
	}

	public static void showText(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(VSSApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
