package com.valbevan.vssmobile.playview;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class LiveViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
