/*
 * Stand-in for the Baidu push service's client entry (PushManager), which is not served here:
 * a plain replacement that records that push work was started, and with which api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit()
				.putInt("loginType", loginType).putString("apiKey", apiKey).commit();
	}
}
