/*
 * Serializable value object for one device. Every text field starts as an empty string and the two
 * ints start at 0, so a getter returns null only if its setter was given null. Several numbers are
 * held as text, and their users parse or compare them as strings.
 */
package com.valbevan.vssmobile.playdata;

import java.io.Serializable;

/**
 * 设备: 本地或云账号下的一台DVR/摄像机, deviceId是数据库中的编号, did是设备SDK的句柄
 */
public class Channel implements Serializable {

	private String uuid = "";
	private String name = "";
	private String password = "";
	private String serverInfo = "";
	private String serverState = "";
	/**
	 * Text form of the database number. Lookups elsewhere build it with String.valueOf, and
	 * ChannelListAdapter compares it with equals when the storage type is not 0.
	 */
	private String deviceId = "";
	private int did;
	/**
	 * Parsed as an integer by ChannelListAdapter to get its child count.
	 */
	private String channelCount = "";
	private String online = "";
	private int deviceType;
	private String ip = "";
	private String domain = "";
	private String port = "";
	private String userName = "";
	private String addType = "";

	/**
	 * Copies all fifteen fields one by one; strings are immutable, so the two objects stay
	 * independent afterwards. Any new field must be added here too, or copies will lose it.
	 */
	public void copyFrom(Channel other) {
		uuid = other.uuid;
		name = other.name;
		password = other.password;
		serverInfo = other.serverInfo;
		serverState = other.serverState;
		deviceId = other.deviceId;
		did = other.did;
		channelCount = other.channelCount;
		online = other.online;
		deviceType = other.deviceType;
		ip = other.ip;
		domain = other.domain;
		port = other.port;
		userName = other.userName;
		addType = other.addType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public String getServerState() {
		return serverState;
	}

	public void setServerState(String serverState) {
		this.serverState = serverState;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(String channelCount) {
		this.channelCount = channelCount;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddType() {
		return addType;
	}

	public void setAddType(String addType) {
		this.addType = addType;
	}
}
