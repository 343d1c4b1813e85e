/*
 * Copies a file into the shared external Movies folder when its path ends in ".mp4" and into
 * Pictures otherwise, keeping the file name. Parent folders are created before copying, and the
 * absolute target path is returned.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册的文件复制到系统相册目录(图片到 Pictures, mp4 到 Movies)
 */
public class MediaPlayer {

	/**
	 * 返回复制后的路径, 没有可复制的文件时返回空串
	 */
	public static String copyToGallery(Context context, String path) throws IOException {
		File source = new File(path);
		// A missing path or a directory returns "" before storage is touched.
		if (!source.isFile()) {
			return "";
		}
		String folder = path.endsWith(".mp4") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
		// FileOutputStream truncates, so a file of the same name in the target folder is replaced.
		File target = new File(Environment.getExternalStoragePublicDirectory(folder), source.getName());
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of file, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
		return target.getAbsolutePath();
	}
}
