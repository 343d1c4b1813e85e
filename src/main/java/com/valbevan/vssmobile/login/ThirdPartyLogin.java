/*
 * Runs a ShareSDK authorization for a named platform and reports the result to the caller's
 * Handler. On success it sends what 0 with thirdPartyToken, openId, nickName and icon in the
 * message Bundle; it sends -1 on error and -2 on cancel. logout removes the stored authorization
 * for a platform.
 */
package com.valbevan.vssmobile.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valbevan.vssmobile.utils.LogUtils;

import java.util.HashMap;

public class ThirdPartyLogin {
	/**
	 * 要使用的登录平台
	 */
	private static Platform platform;

	/**
	 * 开始第三方登录操作
	 */
	public static void login(Context context, String platformName, int mode, Handler handler){
		try {
			// The static platform field is overwritten by every login and logout call.
			platform = ShareSDK.getPlatform(platformName);

			LogUtils.i("login_20180605", "开始 loginByThirdParty  "+platformName);

			// Mode 0 drops a still-valid authorization first, so the user has to authorize again;
			// any other mode keeps it.
			if(mode == 0){
				if(platform.isAuthValid()){
					platform.removeAccount(true);
				}
			}

			// Single sign-on is enabled for Facebook only.
			if(platformName.equals(Facebook.NAME)){
				platform.SSOSetting(true); //facebook SSO授权
			} else{
				platform.SSOSetting(false);
			}



			//设置第三方登录事件监听器
			platform.setPlatformActionListener(new PlatformActionListener() {
				// The four values are read from the platform's stored data after authorization
				// completes.
				@Override
				public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
					LogUtils.i("login_20180605", "onComplete ---->  登录成功");
					Message msg=new Message();
					msg.what=0;
					Bundle data=new Bundle();
					data.putString("thirdPartyToken", platform.getDb().getToken());
					data.putString("openId", platform.getDb().getUserId());
					data.putString("nickName", platform.getDb().getUserName());
					data.putString("icon", platform.getDb().getUserIcon());

					msg.setData(data);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					LogUtils.i("login_20180605", "onError ---->  登录失败");
					handler.sendEmptyMessage(-1);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					LogUtils.i("login_20180605", "onCancel ---->  登录取消");
					handler.sendEmptyMessage(-2);
				}
			});
			
			// Starts the authorization request; its outcome arrives only through the listener
			// registered above.
			platform.showUser(null);

		} catch (Exception e) {
			// Any exception is only logged, so the handler receives no message at all.
			e.printStackTrace();
			Log.e("error", "loginByThirdParty  Exception");
		}
	}
	
	/**
	 * 注销
	 */
	public static void logout(String platformName){
		try {
			platform = ShareSDK.getPlatform(platformName);
			platform.removeAccount(true);
			LogUtils.i("login_20180605", "移除授权 ");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "logoutByThirdParty  Exception");
		}
	}


}
