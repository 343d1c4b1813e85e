/*
 * Replacement of the events cloud table (the vendor's DynamoDB table of device alarms), which
 * can't be had here: a small working table in memory, one row per device serial number and
 * alarm time, each row a map of attribute names to values.
 */
package com.valbevan.eventcloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventTable {

	private static final Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();

	private static String key(String deviceSn, String alarmTime) {
		return deviceSn + "/" + alarmTime;
	}

	/** Adds or replaces the row with the item's deviceSn and alarmTime. */
	public static synchronized void putItem(Map<String, String> item) {
		rows.put(key(item.get("deviceSn"), item.get("alarmTime")), new HashMap<String, String>(item));
	}

	/** Copies of the device's rows. */
	public static synchronized List<Map<String, String>> query(String deviceSn) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows.values()) {
			if (row.get("deviceSn").equals(deviceSn)) {
				result.add(new HashMap<String, String>(row));
			}
		}
		return result;
	}

	public static synchronized void updateItem(String deviceSn, String alarmTime, String attribute, String value) {
		Map<String, String> row = rows.get(key(deviceSn, alarmTime));
		if (row != null) {
			row.put(attribute, value);
		}
	}

	public static synchronized void deleteItem(String deviceSn, String alarmTime) {
		rows.remove(key(deviceSn, alarmTime));
	}
}
