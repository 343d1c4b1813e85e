/*
 * Reads and conditionally updates rows of the favorite table by type and autoLogin, filling only
 * id and autoLogin of each FavoriteChannel.
 */
package com.valbevan.vssmobile.db;

import android.database.Cursor;

import com.valbevan.vssmobile.model.FavoriteChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏表(favorite): 按类型和autoLogin查询、更新
 */
public class FavoriteChannelDao {

	public static List<FavoriteChannel> queryChannels(int type, int autoLogin) {
		List<FavoriteChannel> channels = new ArrayList<FavoriteChannel>();
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
				"SELECT id, autoLogin FROM favorite WHERE type = ? AND autoLogin = ?",
				new String[] { String.valueOf(type), String.valueOf(autoLogin) });
		while (cursor.moveToNext()) {
			FavoriteChannel channel = new FavoriteChannel();
			channel.setId(cursor.getInt(0));
			channel.setAutoLogin(cursor.getInt(1));
			channels.add(channel);
		}
		cursor.close();
		return channels;
	}

	/** 更新该类型中autoLogin为oldAutoLogin的这一行 */
	public static void updateChannel(int type, FavoriteChannel channel, int oldAutoLogin) {
		// The old value in the WHERE clause makes this a compare-and-set: for id 3, type 1,
		// oldAutoLogin 0 and new value 1, the row changes only if it still holds 0; otherwise no
		// row is touched.
		DatabaseHelper.getDatabase().execSQL(
				"UPDATE favorite SET autoLogin = ? WHERE id = ? AND type = ? AND autoLogin = ?",
				new Object[] { channel.getAutoLogin(), channel.getId(), type, oldAutoLogin });
	}
}
