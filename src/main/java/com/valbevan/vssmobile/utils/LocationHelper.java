/*
 * Requests one device location fix from the Baidu location client and saves it, together with the
 * app version, user name, device model and a per-run device id, as a LocationRecord through
 * DeviceManager. startLocation creates a fresh client and listener, and the listener's first
 * callback stores the record and calls stopLocating; a 3 s daemon timer marks the request done if
 * no fix arrives first, and isLocationDone exposes that flag. reportOperation maps an operation
 * mode to a code and description and records it through DeviceManager.record. It uses the context
 * saved by the most recent startLocation call, so startLocation must run before it.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.db.DeviceManager;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.playdata.AlarmOutputMode;
import com.valbevan.vssmobile.playdata.LocationRecord;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LocationHelper {
	private static LocationClient locationClient;
	private static BDLocationListener locationListener;
	/**
	 * Per-instance value copied into each saved record by the inner LocationReceiver, which reads
	 * it from its enclosing helper.
	 */
	private int interval;
	private static Context context;
	private static AppSettings loginState;
	private static LocalDatabase localStore;
	private static boolean initialized;
	private static boolean locationDone;
	private static Timer timeoutTimer;
	private static String deviceId;

	// 每次运行只生成一次的随机标识
	private static String getDeviceId() {
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			// Removing the four hyphens from the 36-character UUID string leaves its 32 hex
			// digits.
			deviceId = deviceId.replace("-", "");
		}

		return deviceId;
	}

	/**
	 * The flag returned here was just cleared by startLocating, so completion has to be read later
	 * through isLocationDone.
	 */
	public boolean startLocation(Context context, int interval) {
		LocationHelper.context = context;
		this.interval = interval;

		// A request still waiting for its fix is stopped before its client is replaced.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationListener = new LocationReceiver();
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(locationListener);
		configureClient();

		// Settings and database are set up once per process; the listener, client and its options
		// on every call.
		if (!initialized) {
			// Set before startLocating so that LocationReceiver, which reads loginState and
			// localStore, finds both in place when the first fix arrives.
			loginState = AppSettings.getInstance(context);
			localStore = LocalDatabase.getInstance(context);
			initialized = true;
		}

		startLocating();
		return locationDone;
	}

	public boolean isLocationDone() {
		return locationDone;
	}

	/**
	 * An earlier timeout that is still pending is not replaced. For example, a start at 0 s and
	 * another at 2 s both end at 3 s, only 1 s after the second start.
	 */
	private void startLocating() {
		locationClient.start();
		locationDone = false;

		// Daemon timer that marks the request done after 3 s even without a fix. Only one timeout
		// is pending at a time; a fired one lets the next start schedule a fresh timeout.
		if (timeoutTimer == null) {
			timeoutTimer = new Timer(true);
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					locationDone = true;
					timeoutTimer = null;
				}
			}, 3000);
		}
	}

	/**
	 * Called from the listener after a fix is saved: it cancels the pending timeout so that the
	 * timeout cannot fire later, and marks the request done.
	 */
	private void stopLocating() {
		locationClient.stop();

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		locationDone = true;
	}

	/**
	 * Options are set on the newly created client before start. A scan span of 1001 ms asks for
	 * repeated fixes, but the receiver stops the client after its first callback.
	 */
	private void configureClient() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setScanSpan(1001);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		option.setOpenGps(true);// 设置是否使用gps
		option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位SDK的进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
		locationClient.setLocOption(option);
	}

	public static void reportOperation(AlarmOutputMode mode) {
		String[] info = getActionInfo(mode);
		String deviceId = getDeviceId();
		String userName = "";
		AppSettings state = AppSettings.getInstance(context);

		// Login type 0 takes the first name returned by getUserNames(1), leaving the name empty if
		// that call returns null. Any other type uses the literal "local login" label.
		if (state.getLoginType() == 0) {
			localStore = LocalDatabase.getInstance(context);
			String[] users = localStore.getUserNames(1);
			if (users != null) {
				userName = users[0];
			}
		} else {
			userName = "本地登录";
		}

		DeviceManager.record(deviceId, userName, info[0], info[1],
				TimeFormatter.now());
	}

	/**
	 * Codes have four digits. The first two name the screen group (01 live preview, 02 playback,
	 * 03 device management, 04 events, 05 local media, 06 personal centre) and the last two number
	 * the action within it. A mode without a case returns two empty strings.
	 */
	private static String[] getActionInfo(AlarmOutputMode mode) {
		String code = "";
		String desc = "";
		switch (mode) {
		case REAL_STOPPLAY:
			code = "0101";
			desc = "实时预览-停止播放";
			break;

		case REAL_CHANGE_CHANNEL:
			code = "0102";
			desc = "实时预览-通道切换";
			break;
		case REAL_VOICE:
			code = "0103";
			desc = "实时预览-声音ON/OFF";
			break;
		case REAL_SCREENSHOT:
			code = "0104";
			desc = "实时预览-截图";
			break;
		case REAL_TALK:
			code = "0105";
			desc = "实时预览-语音对讲";
			break;
		case REAL_PZT:
			code = "0106";
			desc = "实时预览-云台";
			break;
		case REAL_RECORD:
			code = "0107";
			desc = "实时预览-录像";
			break;
		case REAL_TO_BIG:
			code = "0108";
			desc = "实时预览-放大";
			break;
		case REAL_FAVORITE:
			code = "0109";
			desc = "实时预览-喜爱组";
			break;
		case PLAYBACK_SCREENSHOT:
			code = "0201";
			desc = "远程回放-截图";
			break;
		case PLAYBACK_RECORD:
			code = "0202";
			desc = "远程回放-录像";
			break;
		case PLAYBACK_STOP_PLAY:
			code = "0203";
			desc = "远程回放-暂停播放";
			break;
		case PLAYBACK_START_PLAY:
			code = "0204";
			desc = "远程回放-开始播放";
			break;
		case PLAYBACK_FRAME_PLAY:
			code = "0205";
			desc = "远程回放-逐帧播放";
			break;
		case PLAYBACK_SPEED:
			code = "0206";
			desc = "远程回放-快进";
			break;
		case PLAYBACK_CUT:
			code = "0207";
			desc = "远程回放-剪辑";
			break;

		case DEVICE_FAV_DEV:
			code = "0301";
			desc = "设备管-设备收藏夹";
			break;
		case DEVICE_FAV_CHN:
			code = "0302";
			desc = "设备管理-通道收藏夹";
			break;
		case DEVICE_FAV_FAV:
			code = "0303";
			desc = "设备管理-喜爱组";
			break;
		case DEVICE_MODIFICATION:
			code = "0304";
			desc = "设备管理-修改设备";
			break;
		case DEVICE_DEL:
			code = "0305";
			desc = "设备管理-删除设备";
			break;
		case DEVICE_ZERO_PLAYER:
			code = "0306";
			desc = "设备管理-零通道预览";
			break;
		case DEVICE_REMOTE_PLAYER:
			code = "0307";
			desc = "设备管理-遥控器";
			break;
		case DEVICE_SETTING:
			code = "0308";
			desc = "设备管理-设备设置";
			break;
		case DEVICE_PUSH:
			code = "0309";
			desc = "设备管理-打开报警推送";
			break;
		case DEVICE_TO_FAV:
			code = "0310";
			desc = "设备管理-添加到收藏夹";
			break;
		case EVENT_SELECT:
			code = "0401";
			desc = "事件中心-标识报警";
			break;

		case MEDIA_PIC:
			code = "0501";
			desc = "本地媒体库-图片";
			break;
		case MEDIA_VIDEO:
			code = "0502";
			desc = "本地媒体库-视频";
			break;
		case MEDIA_SHARE:
			code = "0503";
			desc = "本地媒体库-文件分享";
			break;

		case PERSONAL_AUDIO:
			code = "0601";
			desc = "个人中心-默认音频：on/off";
			break;
		case PERSONAL_REMOTE_SHAKE:
			code = "0602";
			desc = "个人中心-遥控器震动：on/off";
			break;
		case PERSONAL_SAVE_ALBUM:
			code = "0603";
			desc = "个人中心-保存至系统相册：on/off";
			break;
		case PERSONAL_VIEW:
			code = "0604";
			desc = "个人中心-默认视图：云/本地";
			break;
		case PERSONAL_SUB_STREAM:
			code = "0605";
			desc = "个人中心-默认解码性能：硬解/软解";
			break;
		case PERSONAL_HELP:
			code = "0606";
			desc = "个人中心-帮助";
			break;
		}

		return new String[] { code, desc };
	}

	/**
	 * A non-static inner class, so each receiver belongs to the LocationHelper whose startLocation
	 * created it and reports that helper's interval.
	 */
	public class LocationReceiver implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			LocationRecord record = new LocationRecord();
			record.setAppName(context.getString(R.string.app_name));
			try {
				record.setVersion(context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package info stores the literal text "null" as the version instead of
				// failing the record.
				record.setVersion("null");
			}

			if (loginState.getLoginType() == 0) {
				String[] users = localStore.getUserNames(1);
				if (users != null) {
					record.setUserName(users[0]);
				}
			} else {
				record.setUserName("本地登录");
			}

			record.setDeviceModel(Build.MODEL);
			record.setOsVersion("Android " + Build.VERSION.RELEASE);
			record.setLongitude(location.getLongitude());
			record.setLatitude(location.getLatitude());
			// Province and city are always left blank; only the SDK's full address string is kept.
			record.setProvince("");
			record.setCity("");
			record.setAddress(location.getAddrStr());
			record.setInterval(interval);
			record.setTime(location.getTime());
			record.setDeviceId(getDeviceId());
			DeviceManager.getInstance(context).save(record);
			// Stops after the first fix, so each startLocation call saves at most one record from
			// this receiver.
			stopLocating();
		}
	}
}
