package com.valbevan.vssmobile.home.devices.decicesetting;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class DeviceSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
