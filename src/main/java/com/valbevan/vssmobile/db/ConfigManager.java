/*
 * Creates and reads the single login_info row, which has id 1.
 */
package com.valbevan.vssmobile.db;

import android.database.Cursor;

import com.valbevan.vssmobile.model.ChannelGroup;

/**
 * 登录信息表(login_info), 只有一行
 */
public class ConfigManager {

	public static void init() {
		// INSERT OR IGNORE leaves an existing row alone, so repeated calls keep a stored
		// verifyMode; a new row starts at 0.
		DatabaseHelper.getDatabase().execSQL("INSERT OR IGNORE INTO login_info (id, verifyMode) VALUES (?, ?)",
				new Object[] { 1, 0 });
	}

	public static ChannelGroup getLoginInfo() {
		ChannelGroup info = new ChannelGroup();
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT verifyMode FROM login_info WHERE id = ?",
				new String[] { "1" });
		// With no row, the returned object keeps its default verifyMode.
		if (cursor.moveToFirst()) {
			info.setVerifyMode(cursor.getInt(0));
		}
		cursor.close();
		return info;
	}
}
