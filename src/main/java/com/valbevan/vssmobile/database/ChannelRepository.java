/*
 * Static access to a ChannelStore bound to the local_device table, which has the same columns as
 * the cloud table; every call is passed straight through.
 */
package com.valbevan.vssmobile.database;

import com.valbevan.vssmobile.playdata.Channel;

import java.util.List;

/**
 * 本地用户(未登录云账号)的设备表
 */
public class ChannelRepository {

	private static final ChannelStore store = new ChannelStore("local_device");

	public static String insertChannel(Channel channel) {
		return store.insertChannel(channel);
	}

	public static void updateChannel(Channel channel) {
		store.updateChannel(channel);
	}

	public static void deleteChannel(int id) {
		store.deleteChannel(id);
	}

	public static List<Channel> getAllChannels() {
		return store.getAllChannels();
	}
}
