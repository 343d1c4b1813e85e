package com.valbevan.vssmobile.common;

/**
 * 应用范围内共享的对象
 */
public class AppHolder {

	private static final AppHolder instance = new AppHolder();

	public static AppHolder getInstance() {
		return instance;
	}
}
