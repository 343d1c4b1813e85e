/*
 * Appends play-history rows tagged with a storage type and lists them back for one type in
 * insertion order.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.valbevan.vssmobile.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史表(history), 按存储类型(0: 云端设备, 其他: 本地设备)分开
 */
public class HistoryStore {

	public static void init() {
		DatabaseHelper.getDatabase();
	}

	/**
	 * storageType is stored with each row and later filters getRecords; each call adds a new row,
	 * even for a repeated device and channel.
	 */
	public static void addRecord(int storageType, HistoryRecord record) {
		ContentValues values = new ContentValues();
		values.put("storageType", storageType);
		values.put("deviceId", record.getDeviceId());
		values.put("channelNumber", record.getChannelNumber());
		values.put("uuid", record.getUuid());
		values.put("time", record.getTime());
		DatabaseHelper.getDatabase().insert("history", null, values);
	}

	public static List<HistoryRecord> getRecords(int storageType) {
		List<HistoryRecord> records = new ArrayList<HistoryRecord>();
		// Ordering by the autoincrement id returns the oldest record first, and AppHolder uploads
		// them in this order.
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
				"SELECT deviceId, channelNumber, uuid, time FROM history WHERE storageType = ? ORDER BY id",
				new String[] { String.valueOf(storageType) });
		while (cursor.moveToNext()) {
			HistoryRecord record = new HistoryRecord();
			record.setDeviceId(cursor.getInt(0));
			record.setChannelNumber(cursor.getInt(1));
			record.setUuid(cursor.getString(2));
			record.setTime(cursor.getString(3));
			records.add(record);
		}
		cursor.close();
		return records;
	}
}
