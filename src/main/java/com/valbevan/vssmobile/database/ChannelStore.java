/*
 * Maps Channel objects to rows of one device table: cloud_device for the singleton, or another
 * table passed to the package constructor. Every operation fetches the shared database from
 * DatabaseHelper, and getInstance(Context) or init() opens it first. insertChannel returns the new
 * row id as the device id, and updateChannel and deleteChannel match rows on that id column.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.playdata.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 云账号用户的设备表; 新设备的编号即deviceId
 */
public class ChannelStore {

	/**
	 * Cloud-table singleton, created lazily under the class lock.
	 */
	private static ChannelStore instance;
	private final String table;

	ChannelStore(String table) {
		this.table = table;
	}

	public static void init() {
		DatabaseHelper.getDatabase();
	}

	public static synchronized ChannelStore getInstance() {
		if (instance == null) {
			instance = new ChannelStore("cloud_device");
		}
		return instance;
	}

	/**
	 * Opens the database through this context before returning the singleton.
	 */
	public static ChannelStore getInstance(Context context) {
		DatabaseHelper.init(context);
		return getInstance();
	}

	public String insertChannel(Channel channel) {
		// SQLite returns the new autoincrement id, or -1 on failure, so a failed insert yields
		// "-1".
		return String.valueOf(DatabaseHelper.getDatabase().insert(table, null, toValues(channel)));
	}

	public void updateChannel(Channel channel) {
		// toValues leaves id out, so the row keeps its id; the channel's deviceId selects the row,
		// e.g. "7" updates row 7.
		DatabaseHelper.getDatabase().update(table, toValues(channel), "id = ?",
				new String[] { channel.getDeviceId() });
	}

	public void deleteChannel(int id) {
		DatabaseHelper.getDatabase().delete(table, "id = ?", new String[] { String.valueOf(id) });
	}

	public List<Channel> getAllChannels() {
		List<Channel> channels = new ArrayList<Channel>();
		// Rows come back in ascending id order, which is insertion order for the autoincrement
		// key.
		Cursor cursor = DatabaseHelper.getDatabase().query(table, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			Channel channel = new Channel();
			channel.setDeviceId(cursor.getString(cursor.getColumnIndex("id")));
			channel.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			channel.setName(cursor.getString(cursor.getColumnIndex("name")));
			channel.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			channel.setServerInfo(cursor.getString(cursor.getColumnIndex("serverInfo")));
			channel.setServerState(cursor.getString(cursor.getColumnIndex("serverState")));
			channel.setChannelCount(cursor.getString(cursor.getColumnIndex("channelCount")));
			channel.setOnline(cursor.getString(cursor.getColumnIndex("online")));
			channel.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
			channel.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			channel.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
			channel.setPort(cursor.getString(cursor.getColumnIndex("port")));
			channel.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			channel.setAddType(cursor.getString(cursor.getColumnIndex("addType")));
			channels.add(channel);
		}
		cursor.close();
		return channels;
	}

	/**
	 * Holds every column except id; a change to DEVICE_COLUMNS in DatabaseHelper needs matching
	 * changes here and in getAllChannels.
	 */
	private ContentValues toValues(Channel channel) {
		ContentValues values = new ContentValues();
		values.put("uuid", channel.getUuid());
		values.put("name", channel.getName());
		values.put("password", channel.getPassword());
		values.put("serverInfo", channel.getServerInfo());
		values.put("serverState", channel.getServerState());
		values.put("channelCount", channel.getChannelCount());
		values.put("online", channel.getOnline());
		values.put("deviceType", channel.getDeviceType());
		values.put("ip", channel.getIp());
		values.put("domain", channel.getDomain());
		values.put("port", channel.getPort());
		values.put("userName", channel.getUserName());
		values.put("addType", channel.getAddType());
		return values;
	}
}
