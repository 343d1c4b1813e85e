/*
 * Abstract device-management API with a lazily created VssDeviceManager singleton behind
 * getInstance. init sets the context and starts login2, using the saved cloud account and the
 * stored server type when an account exists, and empty credentials otherwise. refreshToken copies
 * the device SDK's token into AppConfig and the session id, then reports 0 to the handler.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.os.Handler;

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.StringUtils;

import java.util.List;

/**
 * 设备管理: 应用中唯一的设备列表, 由VssDeviceManager实现
 */
public abstract class BaseManager {

	private static BaseManager instance;

	/**
	 * Synchronized so two first calls cannot create two instances.
	 */
	public static synchronized BaseManager getInstance() {
		if (instance == null) {
			instance = new VssDeviceManager();
		}
		return instance;
	}

	/**
	 * 设置context并载入本地设备列表; 保存了云账号时按保存的服务器类型用它重新登录, 同登录界面
	 */
	public void init(Context context) {
		setContext(context);
		String[] account = LocalDatabase.getInstance(context).queryAccount(1);
		if (account != null) {
			// [密码, 用户名]: 第三方账号保存的是token和openId; 类型6时login2只用用户名和密码
			VSS_LOGIN_BY_THIRD_PARTY_PARAM param = new VSS_LOGIN_BY_THIRD_PARTY_PARAM();
			// For a third-party account, the sign-in screen saved openId as the user and the token
			// as the password, which is why they map back this way here.
			param.type = AppSettings.getInstance(context).getServerType();
			param.openId = account[1];
			param.thirdPartyToken = account[0];
			login2(context, param, "", account[1], account[0], null);
			return;
		}
		// With no saved account, login2 still runs with a null param and empty credentials.
		login2(context, null, "", "", "", null);
	}

	/**
	 * 取设备SDK当前的token作为会话id和上传用的token
	 */
	public void refreshToken(Handler handler) {
		// The same token is kept in AppConfig.token and passed to setSessionId, so the two are
		// equal after each refresh.
		AppConfig.token = VssManager.instance().getToken();
		setSessionId(AppConfig.token);
		StringUtils.sendResult(handler, 0);
	}

	public abstract void setContext(Context context);

	public abstract void login2(Context context, VSS_LOGIN_BY_THIRD_PARTY_PARAM thirdPartyParam, String account,
			String user, String pwd, Handler handler);

	public abstract void logout();

	public abstract void setSessionId(String sessionid);

	public abstract void refreshDevices(Handler handler);

	public abstract List<Channel> getDeviceList();

	public abstract void addDeviceAsync(Channel device, Handler handler);

	public abstract void modifyDeviceAsync(Channel device, Handler handler);

	public abstract void deleteDeviceAsync(String deviceid, Handler handler);

	public abstract int getDid(String deviceid);

	public abstract Channel getDeviceByDid(int vssHandle);

	public abstract Channel getDeviceByUuid(String uuid);

	public abstract Channel getDeviceById(String deviceid);

	public abstract void downloadAvatar(Handler handler);

	public abstract int fetchLoginState();
}
