package com.valbevan.vssmobile.common;

import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.db.HistoryStore;
import com.valbevan.vssmobile.model.HistoryRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用范围内共享的对象
 */
public class AppHolder {

	private static final AppHolder instance = new AppHolder();

	public static AppHolder getInstance() {
		return instance;
	}

	/**
	 * 把播放历史上传到云端收藏夹; 成功返回0
	 */
	public int uploadFavorites(String token, int storageType) {
		try {
			JSONArray favorites = new JSONArray();
			for (HistoryRecord record : HistoryStore.getRecords(storageType)) {
				favorites.put(new JSONObject().put("deviceId", record.getDeviceId())
						.put("channelNumber", record.getChannelNumber()).put("uuid", record.getUuid())
						.put("time", record.getTime()));
			}
			String json = new JSONObject().put("token", token).put("favorites", favorites).toString();
			return VssManager.instance().uploadFavorites(json, 30000).err;
		} catch (JSONException e) {
			return -1;
		}
	}
}
