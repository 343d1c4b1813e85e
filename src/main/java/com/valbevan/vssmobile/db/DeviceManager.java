/*
 * Appends rows to the location and operation tables. save copies every field of a LocationRecord,
 * and record writes one operation entry from its five strings. Nothing here reads or deletes those
 * rows.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;

import com.valbevan.vssmobile.playdata.LocationRecord;

/**
 * 定位记录(location表)和用户操作记录(operation表)
 */
public class DeviceManager {

	private static final DeviceManager instance = new DeviceManager();

	/**
	 * Sets up the database helper from this context before handing out the shared instance.
	 */
	public static DeviceManager getInstance(Context context) {
		DatabaseHelper.init(context);
		return instance;
	}

	public void save(LocationRecord record) {
		ContentValues values = new ContentValues();
		values.put("appName", record.getAppName());
		values.put("version", record.getVersion());
		values.put("userName", record.getUserName());
		values.put("deviceModel", record.getDeviceModel());
		values.put("osVersion", record.getOsVersion());
		values.put("longitude", record.getLongitude());
		values.put("latitude", record.getLatitude());
		values.put("province", record.getProvince());
		values.put("city", record.getCity());
		values.put("address", record.getAddress());
		values.put("interval", record.getInterval());
		values.put("time", record.getTime());
		values.put("deviceId", record.getDeviceId());
		DatabaseHelper.getDatabase().insert("location", null, values);
	}

	/**
	 * Static and independent of getInstance; the database is reached through the application
	 * instance.
	 */
	public static void record(String deviceId, String userName, String code, String desc, String time) {
		ContentValues values = new ContentValues();
		values.put("deviceId", deviceId);
		values.put("userName", userName);
		values.put("code", code);
		values.put("description", desc);
		values.put("time", time);
		DatabaseHelper.getDatabase().insert("operation", null, values);
	}
}
