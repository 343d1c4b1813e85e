/*
 * Runs app startup behind a splash screen, then routes the user to the right first screen.
 * onCreate sets server hosts for two build variants, registers push, opens the local stores and
 * clears saved login and demo state. A worker thread then initializes the logic layer and device
 * manager and sends message 0 to the main-thread handler. That handler calls navigateAfterSplash,
 * which records the installed version code and picks the next activity from the password setting,
 * whether account 1 exists, the home mode and whether the privacy policy was accepted. Separately,
 * onStart fetches the server's version code in the background when a network is up.
 */
package com.valbevan.vssmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.valbevan.mobilelogic.LOGIC_INIT_PARAM;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.bdpush.PushUtils;
import com.valbevan.vssmobile.database.ChannelStore;
import com.valbevan.vssmobile.db.ConfigManager;
import com.valbevan.vssmobile.db.DataInitializerG;
import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.db.FavoriteChannelDao;
import com.valbevan.vssmobile.db.FavoriteDbManager;
import com.valbevan.vssmobile.db.HistoryStore;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.db.TaskStore;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.model.FavoriteChannel;
import com.valbevan.vssmobile.net.MediaTransfer;
import com.valbevan.vssmobile.common.BuildVariant;
import com.valbevan.vssmobile.more.PrivacyPolicyActivity;
import com.valbevan.vssmobile.push.PushRegistry;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppConstants;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.LogUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.List;

public class SplashActivity extends BaseActivity {	
	private Context context;
	LocalDatabase dataStore;
	/**
	 * Inclusive bounds on the previously saved version code; only a saved code inside this range
	 * gets the home-mode adjustment in navigateAfterSplash.
	 */
	private int maxVersionCode = 201704261;
	private int minVersionCode = 201704110;
	private AppSettings settings;
	/**
	 * Set in onStart from the active network; false when there is none, which skips the server
	 * version check and shows a toast instead.
	 */
	private boolean networkAvailable = true;// 判断网络是否可用


	/**
	 * Created on the main thread as a field, so message 0 sent from the startup worker thread is
	 * handled on the UI thread, where activities are started; the notice data comes from the
	 * launching intent's extra.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				String noticeData = getIntent().getStringExtra("noticeData");
				navigateAfterSplash(noticeData);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppConfig.isBusy = true;

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题

		// Only these two build variants read server hosts from the COUNTRY preferences, falling
		// back to built-in defaults when a key is missing, and hand them to MediaTransfer before
		// onStart's version check runs.
		if (AppConstants.buildVariant == BuildVariant.VSS_Laveiew_Mobile
				|| AppConstants.buildVariant == BuildVariant.VSS_Laview_Patrol) {
			// 初始化服务器地址
			SharedPreferences sharedPrefsCountry = getSharedPreferences(
					"COUNTRY", Context.MODE_PRIVATE);
			String webHost = sharedPrefsCountry.getString("web_info",
					"http://us.server.example");
			String registerHost = sharedPrefsCountry
					.getString("reg_info", "http://us.cms.server.example:9601");
			String cmsDomainHost = sharedPrefsCountry.getString("CMShostUrl",
					"cms.server.example");
			MediaTransfer.setServerHosts(webHost, registerHost,
					cmsDomainHost);
		}

		settings = AppSettings.getInstance(this);

		context = this;

		// 注册推送
		PushRegistry.register(this.getApplicationContext());

		// Push type 1 additionally starts Baidu push with the value PushUtils.getMetaValue returns
		// for api_key.
		if (settings.getPushType() == 1) {// 百度推送
			PushManager.startWork(getApplicationContext(),
					0,
					PushUtils.getMetaValue(this,
							"api_key"));
		}

		// 打开sqlite数据库
		dataStore = LocalDatabase.getInstance(this);

		// 数据初始化
		DatabaseHelper.init(this);

		FavoriteDbManager.init();
		DataInitializerG.init();
		ConfigManager.init();
		// When a login flag survived from an earlier session, every channel returned by
		// queryChannels(1, 1) is written back with autoLogin forced to 0, so no channel auto-logs
		// in on this start; the flag is then cleared.
		if (AppConfig.isLogged) {
			List<FavoriteChannel> channels = FavoriteChannelDao
					.queryChannels(1, 1);
			if (channels != null) {
				for (FavoriteChannel channel : channels) {
					// 从数据库获取有用数据后,如果autoLogin为yes,则将其改为no
					if (channel.getAutoLogin() == 1) {
						channel.setAutoLogin(0);
					}
					FavoriteChannelDao.updateChannel(
							1, channel, 1);
				}
			}
			AppConfig.isLogged = false;
		}
		// Demo state likewise does not carry into a new start: TaskStore is reset with argument 1
		// and the flag cleared.
		if (AppConfig.isDemo) {
			TaskStore.reset(1);
			AppConfig.isDemo = false;
		}

		HistoryStore.init();
		ChannelStore.init();

		// Logic and BaseManager initialization runs off the main thread; message 0 is sent only
		// after both return, so navigation never happens before they finish.
		new Thread() {
			@Override
			public void run() {
				LOGIC_INIT_PARAM param = new LOGIC_INIT_PARAM();
				Logic.instance().init(param);
				BaseManager.getInstance().init(
						SplashActivity.this.getApplicationContext());
				SplashActivity.this.handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Compares the installed version code with the one saved in default preferences (0 on first
	 * run), stores the new code when they differ, then queues the routing on the main looper.
	 */
	private void navigateAfterSplash(String noticeData) {
		try {
			int curVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			int savedVersionCode = sp.getInt("versionCode", 0);

			// A first run reads 0 and falls outside the range, so this block only touches installs
			// that last saved a code between the two fields.
			if (savedVersionCode >= minVersionCode
					&& savedVersionCode <= maxVersionCode) {
				if (settings.getHomeMode() == 0) {
					settings.setHomeMode(1);
				}
				if (settings.getHomeMode() == 1) {
					settings.setHomeMode(0);
				}
				settings.flush();
			}

			// commit writes synchronously, so the new code is stored before routing begins.
			if (curVersionCode != savedVersionCode) {
				sp.edit().putInt("versionCode", curVersionCode).commit();
			}

			Handler handlerDelay = new Handler();
			// A delay of 0 still defers the routing to a later pass of the main looper instead of
			// running it inline.
			handlerDelay.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 是否要验证密码
					if (settings.isPasswordEnabled()) {
						if (dataStore.queryAccount(1) == null) {

							settings.setHomeMode(-1);
							settings.flush();
						}

						// 是否是第一次运行app
						if (!settings.isPrivacyAccepted()) {
							// startActivities puts the last intent on top, so the privacy policy
							// shows first with the verify screen beneath it.
							Intent[] intents = {
									new Intent(context, VerifyActivity.class),
									new Intent(context, PrivacyPolicyActivity.class) };
							SplashActivity.this.startActivities(intents);
						} else {
							Intent intent = new Intent(context, VerifyActivity.class);
							startActivity(intent);
						}
						finish();

					} else {
						// No password and no account 1: a home mode other than 1 is reset to -1
						// and leads to CloudviewActivity, while home mode 1 leads to MainActivity.
						if (dataStore.queryAccount(1) == null) {
							// 到back界面
							if (settings.getHomeMode() != 1) {
								settings.setHomeMode(-1);
								settings.flush();

								// 是否是第一次运行app
								if (!settings.isPrivacyAccepted()) {
									Intent[] intents = {
											new Intent(context,
													CloudviewActivity.class),
											new Intent(context,
													PrivacyPolicyActivity.class) };
									SplashActivity.this.startActivities(intents);
								} else {
									Intent intent = new Intent(context,
											CloudviewActivity.class);
									startActivity(intent);
								}

							}
							// 到VSS界面
							else {
								// 是否是第一次运行app
								if (!settings.isPrivacyAccepted()) {
									Intent[] intents = {
											new Intent(context, MainActivity.class),
											new Intent(context,
													PrivacyPolicyActivity.class) };
									SplashActivity.this.startActivities(intents);
								} else {
									Intent intent = new Intent(context,
											MainActivity.class);
									startActivity(intent);
								}

							}

							finish();
						}
						else {

							// 是否是第一次运行app
							if (!settings.isPrivacyAccepted()) {
								Intent intentMain = new Intent(context,
										MainActivity.class);
								Intent intentPrivacy = new Intent(context,
										PrivacyPolicyActivity.class);
								if (noticeData != null && !noticeData.equals("")) {
									intentPrivacy.putExtra("noticeData", noticeData);
								}
								Intent[] intents = { intentMain, intentPrivacy };
								SplashActivity.this.startActivities(intents);
							} else {
								Intent intentMain = new Intent(context,
										MainActivity.class);
								if (noticeData != null && !noticeData.equals("")) {
									intentMain.putExtra("noticeData", noticeData);
								}
								startActivity(intentMain);
							}

							finish();
						}
					}
				}
			}, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 判断网络是否可用
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			this.networkAvailable = mNetworkInfo.isAvailable();
		} else {
			this.networkAvailable = false;
		}

		if (this.networkAvailable) {
			new Thread() {// 在子线程中获取服务器是否有最新的软件

				@Override
				public void run() {
					// A result of -1 means no version was obtained and leaves the stored server
					// version code unchanged.
					int versionCodeServer = MediaTransfer
							.getServerVersionCode(SplashActivity.this);

					if (versionCodeServer != -1) {
						settings.setServerVersionCode(versionCodeServer);
						LogUtils.i("log_20180511",
								"服务器版本号 : " + versionCodeServer);
					} else {
						LogUtils.i("log_20180511",
								"没有获取到服务器版本号 ");
					}

				}
			}.start();
		} else {
			ToastUtils.show(R.string.alertMsg20);
		}
	}

}
