/*
 * Shows the privacy policy. The agree button sets the accepted flag and flushes the settings
 * before finishing. Leaving in any other way records nothing.
 */
package com.valbevan.vssmobile.more;

import android.os.Bundle;
import android.view.View;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.AppSettings;

/**
 * 隐私政策: 第一次运行时显示, 同意后记住并关闭
 */
public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings settings = AppSettings.getInstance(PrivacyPolicyActivity.this);
				settings.setPrivacyAccepted(true);
				settings.flush();
				finish();
			}
		});
	}
}
