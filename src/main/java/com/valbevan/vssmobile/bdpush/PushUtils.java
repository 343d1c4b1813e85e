/*
 * Reads a string meta-data value from the application's manifest entry; it returns null when the
 * package lookup fails, when there is no meta-data, or when the name has no string value.
 */
package com.valbevan.vssmobile.bdpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送工具: 读取清单文件中的meta-data
 */
public class PushUtils {

	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
