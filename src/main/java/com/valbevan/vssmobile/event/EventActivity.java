package com.valbevan.vssmobile.event;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class EventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
