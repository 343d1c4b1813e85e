/*
 * EventBus message carrying a video file path, which PreviewActivity opens in an external app.
 */
package com.valbevan.vssmobile.medianews.event;

/**
 * 打开视频
 */
public class OpenVideoEvent {

	public final String videoPath;

	public OpenVideoEvent(String videoPath) {
		this.videoPath = videoPath;
	}
}
