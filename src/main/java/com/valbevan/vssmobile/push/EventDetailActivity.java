package com.valbevan.vssmobile.push;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class EventDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
