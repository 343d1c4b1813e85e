/*
 * Mutable record of one play. deviceId is an int here while Channel keeps it as text, so moving
 * between them needs parsing; time stays text in whatever format its writer uses.
 */
package com.valbevan.vssmobile.model;

/**
 * 播放历史: 某个设备的某个通道在什么时间播放过
 */
public class HistoryRecord {

	private int deviceId;
	private int channelNumber;
	private String uuid;
	private String time;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
