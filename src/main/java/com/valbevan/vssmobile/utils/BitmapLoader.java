package com.valbevan.vssmobile.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as JPEG at quality 90, creating parent directories first; the stream is closed
 * even if compress throws.
 */
public class BitmapLoader {

	/**
	 * 把图片以JPEG保存到path
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
