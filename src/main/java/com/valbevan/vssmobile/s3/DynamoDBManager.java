/*
 * Thin wrappers over EventTable for events keyed by device serial number plus alarm time. A query
 * turns each returned attribute map into an EventItem, and each update writes a single string
 * attribute.
 */
package com.valbevan.vssmobile.s3;

import com.valbevan.eventcloud.EventTable;
import com.valbevan.vssmobile.playdata.EventItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * 云端报警事件表: 按设备序列号和报警时间存取
 */
public class DynamoDBManager {

	/** 设备的全部报警事件 */
	public static ArrayList<EventItem> queryEvents(String deviceSn) {
		ArrayList<EventItem> events = new ArrayList<EventItem>();
		for (Map<String, String> item : EventTable.query(deviceSn)) {
			events.add(new EventItem(item));
		}
		return events;
	}

	/** 标记为已读 */
	public static void updateStatus(String deviceSn, String alarmTime) {
		// Read is marked by writing the string "1" to the status attribute.
		EventTable.updateItem(deviceSn, alarmTime, "status", "1");
	}

	public static void updateAlarmLevel(String deviceSn, String alarmTime, int level) {
		EventTable.updateItem(deviceSn, alarmTime, "alarmLevel", String.valueOf(level));
	}

	/**
	 * Alarm time comes first here but is passed second to EventTable.
	 */
	public static void deleteItem(String alarmTime, String deviceSn) {
		EventTable.deleteItem(deviceSn, alarmTime);
	}
}
