/*
 * Stand-in for the share and sign-in service's SDK entry (MobTech's MobSDK), which is not served:
 * a plain replacement that lets the app's code run.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;

	public static void init(Context context) {
		MobSDK.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
