package com.valbevan.vssmobile.security;

import android.content.Context;

/**
 * 密码相关的共享对象
 */
public class PasswordHelper {

	private static PasswordHelper instance;
	private Context context;

	private PasswordHelper(Context context) {
		this.context = context;
	}

	public static synchronized PasswordHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PasswordHelper(context.getApplicationContext());
		}
		return instance;
	}
}
