/*
 * Builds JSON request bodies for adding, modifying and deleting a cloud device, and parses the
 * server's device array into Channel objects. The builders return "{}" on JSONException. The
 * modify body is the add body filled from the channel's own uuid, name and password.
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.playdata.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务器设备接口的请求和应答JSON
 */
public class JsonUtils {

	public static String buildAddRequest(String token, String uuid, String name, String password, int type) {
		try {
			return new JSONObject().put("token", token).put("uuid", uuid).put("name", name)
					.put("password", password).put("type", type).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	public static String buildModifyRequest(String token, Channel device, int type) {
		return buildAddRequest(token, device.getUuid(), device.getName(), device.getPassword(), type);
	}

	public static String buildDeleteRequest(String token, String sessionToken, String uuid) {
		try {
			return new JSONObject().put("token", token).put("session", sessionToken).put("uuid", uuid).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/**
	 * 服务器返回的设备数组; 云设备按uuid连接, 服务器类型2对应addType "1"
	 */
	public static List<Channel> parseChannels(String json) {
		List<Channel> channels = new ArrayList<Channel>();
		try {
			// Text that is not a JSON array returns an empty list. An entry without "uuid" throws
			// and ends the loop, so only the channels parsed before it are returned.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Channel channel = new Channel();
				channel.setUuid(object.getString("uuid"));
				// Optional fields default to "" when absent.
				channel.setName(object.optString("name"));
				channel.setPassword(object.optString("password"));
				channel.setServerInfo(object.optString("serverInfo"));
				channel.setServerState(object.optString("serverState"));
				// Every parsed channel gets device type 1.
				channel.setDeviceType(1);
				// Example: type 2 gives add type "1"; any other type, or none, gives "0".
				channel.setAddType(object.optInt("type") == 2 ? "1" : "0");
				channels.add(channel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channels;
	}
}
