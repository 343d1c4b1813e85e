/*
 * Hosts the device settings screen. It is registered as AppHolder's setting host from creation
 * until destruction, so child pages can reach its title bar and device id. The right title button
 * is shown, and the left one finishes the activity.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.os.Bundle;
import android.view.View;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppHolder;
import com.valbevan.vssmobile.utils.StringUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * 设备设置界面: 承载DeviceSettingFragment, 显示期间登记为AppHolder的设置宿主
 */
public class DeviceSettingActivity extends BaseActivity {

	public DeviceUINavigationBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fragment在onStart里读取宿主, 所以先登记
		AppHolder.getInstance().setSettingHost(this);
		setContentView(R.layout.activity_device_setting);
		titleBar = (DeviceUINavigationBar) findViewById(R.id.device_setting_title);
		titleBar.getBtn_right().setVisibility(View.VISIBLE);
		titleBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing the host keeps AppHolder from holding on to a destroyed activity.
		AppHolder.getInstance().setSettingHost(null);
		super.onDestroy();
	}

	public int getCurrentDeviceId() {
		// Reads the deviceId extra as text, with -1 as the fallback passed to StringUtils.toInt.
		return StringUtils.toInt(getIntent().getStringExtra("deviceId"), -1);
	}
}
