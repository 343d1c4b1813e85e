package com.valbevan.vssmobile.more;

import android.os.Bundle;

import com.valbevan.vssmobile.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
