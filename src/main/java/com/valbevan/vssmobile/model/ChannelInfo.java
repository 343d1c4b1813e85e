/*
 * Serializable record of one chosen channel. ChannelListAdapter matches channelNumber against its
 * 1-based list number. Channel is also Serializable, so the whole record can go into an Intent or
 * Bundle.
 */
package com.valbevan.vssmobile.model;

import com.valbevan.vssmobile.playdata.Channel;

import java.io.Serializable;

/**
 * 选中的通道: 设备, 通道号(从1开始), 播放窗口
 */
public class ChannelInfo implements Serializable {

	private Channel channel;
	private int channelNumber;
	private int playWinIndex;

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public int getPlayWinIndex() {
		return playWinIndex;
	}

	public void setPlayWinIndex(int playWinIndex) {
		this.playWinIndex = playWinIndex;
	}
}
