/*
 * Lazily created singleton that keeps only the application context, so it holds no activity alive,
 * and hands video lookup to LocalAlbumManager. Only the first caller's context is used.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;

import com.valbevan.vssmobile.medianews.LocalAlbumManager;

/**
 * 视频封面路径 -> 视频路径
 */
public class MediaPathHelper {

	private static MediaPathHelper instance;
	private Context context;

	public static MediaPathHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MediaPathHelper();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 与 LocalAlbumManager.findMp4Path 同一规则, 没有对应视频时返回空串
	 */
	public String findVideoPath(String imagePath) {
		return LocalAlbumManager.getInstance(context).findMp4Path(imagePath);
	}
}
