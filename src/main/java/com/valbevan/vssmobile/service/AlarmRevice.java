package com.valbevan.vssmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbevan.vssmobile.VSSApplication;

/**
 * 退出定时器: 最后一个界面停止5分钟后, 没有界面时退出应用
 */
public class AlarmRevice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VSSApplication.getInstance().exitIfNoActivities();
	}
}
