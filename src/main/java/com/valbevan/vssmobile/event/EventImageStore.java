/*
 * Maps alarm image names to files in the event folder under the app's root directory and saves
 * bitmaps there. Write failures are printed and swallowed, so callers never see them.
 */
package com.valbevan.vssmobile.event;

import android.graphics.Bitmap;

import com.valbevan.vssmobile.media.AudioDecoder;
import com.valbevan.vssmobile.utils.BitmapLoader;

import java.io.File;
import java.io.IOException;

/**
 * 报警图片的本地缓存目录
 */
public class EventImageStore {

	/** 缓存目录下该文件名的路径; 传入完整路径时取其文件名 */
	public static String getImagePath(String fileName) {
		return AudioDecoder.getRootPath() + "/event/" + new File(fileName).getName();
	}

	public static void saveBitmap(Bitmap bitmap, String fileName) {
		try {
			BitmapLoader.saveBitmap(bitmap, getImagePath(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
