/*
 * Cloud account sign-in screen that offers a username and password or a third-party platform. Both
 * paths set serverType and then call login(), which records user and pwd, saves the server type
 * and starts BaseManager.login2. For a third-party login, ThirdPartyLogin first reports
 * authorization to thirdPartyHandler, which builds the login parameter from the message bundle.
 * loginHandler receives the login2 result; on success it saves the account, refreshes the token
 * and switches to MainActivity.
 */
package com.valbevan.vssmobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.login.ThirdPartyLogin;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ToastUtils;

/**
 * 云账号登录: 用户名密码登录或第三方登录, 成功后保存账号并进入主界面
 */
public class CloudviewActivity extends BaseActivity {

	/**
	 * PLATFORMS, BUTTONS and SERVER_TYPES are parallel arrays: index 1 wires btn_wechat to the
	 * Wechat platform with server type 4.
	 */
	private static final String[] PLATFORMS = { QQ.NAME, Wechat.NAME, Facebook.NAME };
	private static final int[] BUTTONS = { R.id.btn_qq, R.id.btn_wechat, R.id.btn_facebook };
	/** 6: 用户名密码; 第三方平台各用一种服务器类型 */
	private static final int[] SERVER_TYPES = { 3, 4, 5 };

	/**
	 * Kept by login() so loginHandler can save them; for a third-party login they hold the openId
	 * and the third-party token.
	 */
	private String user;
	private String pwd;
	/**
	 * Set on each button press before the asynchronous login starts, and read later by
	 * thirdPartyHandler when authorization returns.
	 */
	private int serverType;

	// login2的结果: 0 成功
	private final Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				LocalDatabase.getInstance(CloudviewActivity.this).saveAccount(1, user, pwd);
				BaseManager.getInstance().refreshToken(null);
				startActivity(new Intent(CloudviewActivity.this, MainActivity.class));
				// Finishing removes the sign-in screen, so Back from the main screen does not
				// return here.
				finish();
			} else {
				ToastUtils.show(R.string.cloud_login_failed);
			}
		}
	};

	// ThirdPartyLogin的结果: 0 授权成功, -1 失败, -2 取消
	private final Handler thirdPartyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle data = msg.getData();
				VSS_LOGIN_BY_THIRD_PARTY_PARAM param = new VSS_LOGIN_BY_THIRD_PARTY_PARAM();
				param.type = serverType;
				param.thirdPartyToken = data.getString("thirdPartyToken");
				param.openId = data.getString("openId");
				param.nickName = data.getString("nickName");
				param.icon = data.getString("icon");
				login(param, param.openId, param.thirdPartyToken);
			} else {
				// -1 shows the error message; any other non-zero code, such as -2, shows the
				// cancel message.
				ToastUtils.show(msg.what == -1 ? R.string.cloud_third_party_error : R.string.cloud_third_party_cancel);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudview);
		final EditText userText = (EditText) findViewById(R.id.et_user);
		final EditText pwdText = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty username stops here without calling login2.
				if (userText.getText().length() == 0) {
					ToastUtils.show(R.string.cloud_login_failed);
					return;
				}
				serverType = 6;
				login(null, userText.getText().toString(), pwdText.getText().toString());
			}
		});
		for (int i = 0; i < PLATFORMS.length; i++) {
			final int index = i;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serverType = SERVER_TYPES[index];
					ThirdPartyLogin.login(CloudviewActivity.this, PLATFORMS[index], 0, thirdPartyHandler);
				}
			});
		}
	}

	private void login(VSS_LOGIN_BY_THIRD_PARTY_PARAM param, String user, String pwd) {
		this.user = user;
		this.pwd = pwd;
		AppSettings settings = AppSettings.getInstance(this);
		// The server type is saved and flushed before login2 so BaseManager.init can reuse it with
		// the stored account on a later start.
		settings.setServerType(serverType);
		settings.flush();
		BaseManager.getInstance().login2(this, param, null, user, pwd, loginHandler);
	}
}
