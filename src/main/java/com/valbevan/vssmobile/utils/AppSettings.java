/*
 * Getters read committed values from prefs, while setters only stage values in the one Editor held
 * by the instance. A staged value is therefore not returned by a getter until flush. Changes
 * staged by any caller are committed together by the next flush. setServerVersionCode is the one
 * setter that flushes by itself.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置, 保存在一个SharedPreferences文件中; set之后调用flush才写入
 */
public class AppSettings {

	/**
	 * A single cached instance, rebuilt when a different application context arrives.
	 */
	private static AppSettings instance;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private AppSettings(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Puts from all setters accumulate here until flush.
		editor = prefs.edit();
	}

	/**
	 * Synchronized so concurrent callers cannot build two instances. The application context is
	 * compared by identity, and a rebuild discards any unflushed changes in the old editor.
	 */
	public static synchronized AppSettings getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AppSettings(app);
		}
		return instance;
	}

	public void flush() {
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/** 1: 百度推送 */
	public int getPushType() {
		// An absent key returns the default given here, 1.
		return prefs.getInt("pushType", 1);
	}

	/** -1: 云账号界面 */
	public int getHomeMode() {
		return prefs.getInt("homeMode", 0);
	}

	public void setHomeMode(int homeMode) {
		editor.putInt("homeMode", homeMode);
	}

	public boolean isPasswordEnabled() {
		return prefs.getBoolean("passwordEnabled", false);
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public boolean isPrivacyAccepted() {
		return prefs.getBoolean("privacyAccepted", false);
	}

	public void setPrivacyAccepted(boolean accepted) {
		editor.putBoolean("privacyAccepted", accepted);
	}

	public void setServerVersionCode(int versionCode) {
		editor.putInt("serverVersionCode", versionCode);
		// Commits at once, together with anything other setters staged earlier.
		flush();
	}

	public int getPasswordErrorCount() {
		return prefs.getInt("passwordErrorCount", 0);
	}

	public void setPasswordErrorCount(int count) {
		editor.putInt("passwordErrorCount", count);
	}

	public long getPasswordErrorTime() {
		return prefs.getLong("passwordErrorTime", 0);
	}

	public void setPasswordErrorTime(long time) {
		editor.putLong("passwordErrorTime", time);
	}

	/** 6: 云账号用户名密码登录; 1, 3, 4, 5: 第三方登录 */
	public int getServerType() {
		// With no stored value the type is 6.
		return prefs.getInt("serverType", 6);
	}

	public void setServerType(int serverType) {
		editor.putInt("serverType", serverType);
	}

	public int getRegion() {
		return prefs.getInt("region", 0);
	}

	public void setSettingPage(int page) {
		editor.putInt("settingPage", page);
	}

	/** 0: 账号登录 */
	public int getLoginType() {
		return prefs.getInt("loginType", 0);
	}

	/** 0: 云端设备 (ChannelStore), 其他: 本地设备 (ChannelRepository) */
	public int getStorageType() {
		return prefs.getInt("storageType", 0);
	}

	public void setStorageType(int storageType) {
		editor.putInt("storageType", storageType);
	}
}
