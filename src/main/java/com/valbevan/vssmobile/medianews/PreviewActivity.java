package com.valbevan.vssmobile.medianews;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class PreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
