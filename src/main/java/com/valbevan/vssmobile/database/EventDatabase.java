/*
 * Writes rows of the event table from EventItem value maps, and updates or deletes them by
 * mediaKey.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.playdata.EventItem;

import java.util.Map;

/**
 * 本地保存的报警事件(加了标记的事件), 数据库的event表
 */
public class EventDatabase {

	private static final EventDatabase instance = new EventDatabase();

	public static EventDatabase getInstance(Context context) {
		DatabaseHelper.init(context);
		return instance;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getDatabase();
	}

	/**
	 * Each map key becomes a column name, so keys must match event columns; because mediaKey is
	 * the primary key, saving an event whose mediaKey already exists replaces that row.
	 */
	public void saveEvent(EventItem event) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : event.getValues().entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}
		db().insertWithOnConflict("event", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Sets one caller-named column on the row with this mediaKey; if no row matches, nothing
	 * changes.
	 */
	public void updateField(String mediaKey, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		db().update("event", values, "mediaKey=?", new String[] { mediaKey });
	}

	public void deleteEvent(String mediaKey) {
		db().delete("event", "mediaKey=?", new String[] { mediaKey });
	}
}
