package com.valbevan.vssmobile.media;

import com.valbevan.vssmobile.VSSApplication;

/**
 * 应用的媒体文件目录
 */
public class AudioDecoder {

	public static String getRootPath() {
		return VSSApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
	}
}
