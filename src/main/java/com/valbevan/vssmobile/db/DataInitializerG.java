/*
 * Opens the shared database, creating every table on first use.
 */
package com.valbevan.vssmobile.db;

/**
 * 数据初始化: 打开应用的数据库(所有表)
 */
public class DataInitializerG {

	public static void init() {
		DatabaseHelper.getDatabase();
	}
}
