package com.valbevan.vssmobile;

import android.os.Bundle;

public class CloudviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
