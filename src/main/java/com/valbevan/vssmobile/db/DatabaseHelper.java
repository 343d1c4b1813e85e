/*
 * Owns the single SQLite database file at version 1 and creates all of its tables on first open.
 * The static getDatabase methods keep one helper bound to the application context and hand out its
 * writable database, which every store here uses.
 */
package com.valbevan.vssmobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.VSSApplication;

/**
 * 应用的sqlite数据库, 所有表在这里创建
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared by cloud_device and local_device so both tables have the same columns; id is the
	 * autoincrement key that ChannelStore returns as the device id.
	 */
	private static final String DEVICE_COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT,"
			+ " password TEXT, serverInfo TEXT, serverState TEXT, channelCount TEXT, online TEXT,"
			+ " deviceType INTEGER, ip TEXT, domain TEXT, port TEXT, userName TEXT, addType TEXT)";

	private static DatabaseHelper helper;
	/**
	 * Application context the helper was built with, compared on each getDatabase call.
	 */
	private Context context;

	private DatabaseHelper(Context context) {
		super(context, "vssmobile.db", null, 1);
		this.context = context;
	}

	public static void init(Context context) {
		getDatabase(context);
	}

	/**
	 * 打开数据库; 应用重新创建后重新打开
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built when none exists or the application context differs, so a helper
		// tied to an earlier application context is not reused.
		if (helper == null || helper.context != app) {
			helper = new DatabaseHelper(app);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Resolves through the VSSApplication instance rather than a caller's context.
	 */
	public static SQLiteDatabase getDatabase() {
		return getDatabase(VSSApplication.getInstance());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (type INTEGER PRIMARY KEY, user TEXT, password TEXT)");
		db.execSQL("CREATE TABLE login_info (id INTEGER PRIMARY KEY, verifyMode INTEGER)");
		db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
				+ " deviceId TEXT, channelNumber INTEGER, autoLogin INTEGER)");
		db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT)");
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, storageType INTEGER,"
				+ " deviceId INTEGER, channelNumber INTEGER, uuid TEXT, time TEXT)");
		db.execSQL("CREATE TABLE cloud_device " + DEVICE_COLUMNS);
		db.execSQL("CREATE TABLE local_device " + DEVICE_COLUMNS);
		// mediaKey is the primary key, which lets EventDatabase replace an event that is saved
		// twice.
		db.execSQL("CREATE TABLE event (mediaKey TEXT PRIMARY KEY, deviceSn TEXT, deviceName TEXT,"
				+ " alarmTime TEXT, alarmType TEXT, alarmLevel TEXT, channel TEXT, channelInfo TEXT,"
				+ " pictureCount TEXT, pictureSuffix TEXT, p2pType INTEGER, status TEXT)");
		db.execSQL("CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, version TEXT,"
				+ " userName TEXT, deviceModel TEXT, osVersion TEXT, longitude REAL, latitude REAL,"
				+ " province TEXT, city TEXT, address TEXT, interval INTEGER, time TEXT, deviceId TEXT)");
		db.execSQL("CREATE TABLE operation (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT,"
				+ " userName TEXT, code TEXT, description TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
