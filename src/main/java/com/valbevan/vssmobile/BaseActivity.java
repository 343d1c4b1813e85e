/*
 * Each screen registers itself with VSSApplication's activity list when created and leaves that
 * list just before it is destroyed, so the list tracks screens that are alive.
 */
package com.valbevan.vssmobile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类: 创建时登记到VSSApplication的界面列表, 销毁时移除
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VSSApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		VSSApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
