package com.valbevan.vssmobile.utils;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;

/**
 * Deletes every ".png" in the path and appends ".jpg", so "a/b.png" becomes "a/b.jpg". If anything
 * throws, the input path is returned.
 */
public class ImageUtil {

	/**
	 * 在png图片旁边写一张同名的jpg并返回它的路径; 转换失败时返回原路径
	 */
	public static String convertPng(String path) {
		String jpegPath = path.replace(".png", "") + ".jpg";
		try {
			FileInputStream in = new FileInputStream(path);
			BitmapLoader.saveBitmap(BitmapFactory.decodeStream(in), jpegPath);
			in.close();
			return jpegPath;
		} catch (Exception e) {
			return path;
		}
	}
}
