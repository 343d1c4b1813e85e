package com.valbevan.vssmobile.common;

import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;

/**
 * 应用范围内共享的对象
 */
public class AppHolder {

	private static final AppHolder instance = new AppHolder();

	private DeviceSettingActivity settingHost;

	public static AppHolder getInstance() {
		return instance;
	}

	public DeviceSettingActivity getSettingHost() {
		return settingHost;
	}

	public void setSettingHost(DeviceSettingActivity settingHost) {
		this.settingHost = settingHost;
	}
}
