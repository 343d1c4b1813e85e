/*
 * On each broadcast it exits the application through VSSApplication, but only when the
 * application's count is zero; otherwise it does nothing.
 */
package com.valbevan.vssmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbevan.vssmobile.VSSApplication;

/**
 * 退出定时器: 最后一个界面停止5分钟后, 其间没有界面再启动时退出应用
 */
public class AlarmRevice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (VSSApplication.getInstance().getCount() == 0) {
			VSSApplication.getInstance().exit();
		}
	}
}
