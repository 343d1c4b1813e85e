/*
 * Wraps one alarm event as a map from column name to text. The constructor copies the given map,
 * so later changes to that map do not show here. getValues returns the internal map itself, so
 * edits made through it change this item. Getters return null for absent keys.
 */
package com.valbevan.vssmobile.playdata;

import android.content.Context;

import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 报警事件; 字段名与云端事件表和本地event表的列名相同
 */
public class EventItem {

	private final HashMap<String, String> values;

	public EventItem(Map<String, String> values) {
		this.values = new HashMap<String, String>(values);
	}

	/** 全部字段, 用于写入数据库 */
	public Map<String, String> getValues() {
		return values;
	}

	/** 分享前确保报警图片目录存在 */
	public static void prepareShare(Context context, int alarmType) {
		// mkdirs creates any missing parents as well and simply returns false if the directory
		// already exists.
		new File(EventImageStore.getImagePath("")).mkdirs();
	}

	public String getMediaKey() {
		return values.get("mediaKey");
	}

	public String getDeviceSn() {
		return values.get("deviceSn");
	}

	public String getDeviceName() {
		return values.get("deviceName");
	}

	public void setDeviceName(String deviceName) {
		values.put("deviceName", deviceName);
	}

	public String getAlarmTime() {
		return values.get("alarmTime");
	}

	public String getAlarmType() {
		return values.get("alarmType");
	}

	public String getAlarmLevel() {
		return values.get("alarmLevel");
	}

	public void setAlarmLevel(String alarmLevel) {
		values.put("alarmLevel", alarmLevel);
	}

	public String getChannel() {
		return values.get("channel");
	}

	public String getChannelInfo() {
		return values.get("channelInfo");
	}

	public String getPictureCount() {
		return values.get("pictureCount");
	}

	public String getPictureSuffix() {
		return values.get("pictureSuffix");
	}

	public int getP2pType() {
		// p2pType is stored as text and parsed with 0 as the fallback.
		return StringUtils.toInt(values.get("p2pType"), 0);
	}

	public String getStatus() {
		return values.get("status");
	}

	public void setStatus(String status) {
		values.put("status", status);
	}
}
