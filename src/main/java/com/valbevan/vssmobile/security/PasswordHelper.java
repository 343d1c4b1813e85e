/*
 * One eagerly created instance; getInstance returns it whatever context is passed.
 */
package com.valbevan.vssmobile.security;

import android.content.Context;

/**
 * 密码相关的共享对象
 */
public class PasswordHelper {

	private static final PasswordHelper instance = new PasswordHelper();

	public static PasswordHelper getInstance(Context context) {
		return instance;
	}
}
