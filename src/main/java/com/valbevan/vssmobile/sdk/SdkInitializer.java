/*
 * Eagerly created singleton; init passes only its context argument to the BaseManager singleton.
 */
package com.valbevan.vssmobile.sdk;

import android.app.Application;
import android.content.Context;

import com.valbevan.vssmobile.device.BaseManager;

/**
 * 应用启动时初始化设备SDK的使用者: 设备管理得到应用的context
 */
public class SdkInitializer {

	private static final SdkInitializer instance = new SdkInitializer();

	public static SdkInitializer getInstance() {
		return instance;
	}

	public void init(Context context, Application application) {
		BaseManager.getInstance().setContext(context);
	}
}
