/*
 * Keeps push subscription state in the private "push" preferences. It stores a registered flag, a
 * string set of subscribed uuids changed by additions or removals, and one name entry per device
 * uuid. Each write is committed synchronously.
 */
package com.valbevan.vssmobile.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbevan.vssmobile.playdata.Channel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送登记: 本机接收哪些设备(uuid)的报警推送, 记在"push"设置中
 */
public class PushRegistry {

	public static void register(Context context) {
		prefs(context).edit().putBoolean("registered", true).commit();
	}

	/**
	 * mode 0: 添加的设备, 1: 删除的设备
	 */
	public static void sendDeviceIds(List<String> uuids, int mode, Context context) {
		// Android forbids changing the set returned by getStringSet, so a copy is edited and
		// written back.
		Set<String> subscribed = new HashSet<String>(prefs(context).getStringSet("uuids", new HashSet<String>()));
		// Any mode other than 0 is treated as a removal.
		if (mode == 0) {
			subscribed.addAll(uuids);
		} else {
			subscribed.removeAll(uuids);
		}
		prefs(context).edit().putStringSet("uuids", subscribed).commit();
	}

	/**
	 * 修改过的设备按名称推送
	 */
	public static void sendDevices(List<Channel> devices, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Channel device : devices) {
			// The key is "name_" plus the uuid, so a later call for the same device overwrites its
			// name.
			editor.putString("name_" + device.getUuid(), device.getName());
		}
		editor.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}
}
