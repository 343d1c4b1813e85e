/*
 * Lists and deletes the app's captured media, kept under media/pictures and media/videos below the
 * app's external files directory. Both listing methods go through listFiles, which gives
 * newest-first files and an empty array when the folder does not exist.
 */
package com.valbevan.vssmobile.media;

import com.valbevan.vssmobile.VSSApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用的媒体文件目录: media/pictures 放截图(视频的封面以 VCT_ 开头), media/videos 放录像
 */
public class AudioDecoder {

	public static String getRootPath() {
		return VSSApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
	}

	/**
	 * 每张图片一条 "路径;拍摄日期", 新的在前
	 */
	public static List<String> getMediaEntries() {
		// Locale.US keeps the date digits ASCII; the day is worked out in the device's default
		// time zone.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		List<String> entries = new ArrayList<>();
		for (File file : listFiles("pictures")) {
			entries.add(file.getAbsolutePath() + ";" + day.format(new Date(file.lastModified())));
		}
		return entries;
	}

	public static List<String> getVideoPaths() {
		List<String> paths = new ArrayList<>();
		for (File file : listFiles("videos")) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	public static void deleteMedia(String path) {
		// The boolean result of delete is ignored, so a missing file passes silently.
		new File(path).delete();
	}

	public static void deleteMediaFile(String path) {
		deleteMedia(path);
	}

	private static File[] listFiles(String folder) {
		File[] files = new File(getRootPath() + "/media/" + folder).listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Putting b before a gives descending modification time, newest first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return files;
	}
}
