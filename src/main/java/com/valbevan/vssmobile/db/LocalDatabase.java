/*
 * Stores one account per type in the account table and reads it back, with the password first in
 * the returned pair.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 账号表: 每种类型(1: 云账号)保存一个账号
 */
public class LocalDatabase {

	private static final LocalDatabase instance = new LocalDatabase();

	public static LocalDatabase getInstance(Context context) {
		DatabaseHelper.init(context);
		return instance;
	}

	/**
	 * 账号的[密码, 用户名]; 没有账号时为null
	 */
	public String[] queryAccount(int type) {
		Cursor cursor = db().rawQuery("SELECT password, user FROM account WHERE type = ?",
				new String[] { String.valueOf(type) });
		String[] account = null;
		if (cursor.moveToFirst()) {
			// Index 0 is the password and index 1 the user, matching the SELECT column order.
			account = new String[] { cursor.getString(0), cursor.getString(1) };
		}
		cursor.close();
		return account;
	}

	/**
	 * 账号的用户名; 没有账号时为null
	 */
	public String[] getUserNames(int type) {
		String[] account = queryAccount(type);
		// Wraps only the user name in a one-element array.
		return account == null ? null : new String[] { account[1] };
	}

	public void saveAccount(int type, String user, String password) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("user", user);
		values.put("password", password);
		// type is the primary key, so replace overwrites the earlier account of the same type.
		db().replace("account", null, values);
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getDatabase();
	}
}
