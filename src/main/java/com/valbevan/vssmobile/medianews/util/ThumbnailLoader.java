/*
 * Decodes a file and scales it into the box, returning null when decoding fails.
 */
package com.valbevan.vssmobile.medianews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 解码图片并按比例缩放到 width x maxHeight 的框内
 */
public class ThumbnailLoader {

	public static Bitmap loadThumbnail(String path, int width, int maxHeight, int screenWidth, int screenHeight) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio keeps the aspect ratio: 1920x1080 into a 320x240 box gives 0.1667 and
		// a 320x180 result. Smaller images are scaled up.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
