/*
 * Holds process-wide state: a static instance reachable through getInstance, a list of tracked
 * activities, a partial wake lock and a token refresh timer. onCreate sets the instance, starts
 * third-party SDKs and crash reporting, takes the wake lock and schedules BaseManager.refreshToken
 * every 15 minutes. Lifecycle callbacks count started activities: at zero an exit alarm is armed
 * five minutes out and the wake lock released, and any start cancels the alarm and retakes the
 * lock. Each activity destruction calls exitIfNoActivities, which runs exit when the tracked list
 * is empty at that moment.
 */
package com.valbevan.vssmobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.sdk.SdkInitializer;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.service.AlarmRevice;
import com.valbevan.vssmobile.utils.LogUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VSSApplication extends MultiDexApplication {

	/**
	 * Assigned before super.onCreate so code run during startup can already reach it; null until
	 * onCreate runs.
	 */
	private static VSSApplication instance;
	/**
	 * Changed only through addActivity and removeActivity, which lock on the list itself, as does
	 * exitIfNoActivities.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private Context context;
	/**
	 * Count of activities between onStart and onStop, kept by the lifecycle callbacks and exposed
	 * through getCount.
	 */
	private int startedCount = 0;

	private Timer timer;// 定时器
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private TimerTask timerTask;// 定时任务

	@Override
	public void onCreate() {
		instance = this;
		context = this;

		super.onCreate();

		// 集成ShareSDK
		MobSDK.init(this);

		// 初始化SDK
		SdkInitializer.getInstance().init(getApplicationContext(), this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"myservice");
		// Held from application start; released only when startedCount reaches zero or in exit,
		// and retaken by the next onActivityStarted.
		wakeLock.acquire();

		LogUtils.i("log_20161226", "app开始启动-----1");
		// 定时token刷新
		timer = new Timer();
		this.timerTask = new TimerTask() {
			@Override
			public void run() {
				BaseManager.getInstance().refreshToken(null);
				Log.i("VSSApplication",
						"token: " + (VssManager.instance().getToken() != null ? "set" : "null"));
			}
		};
		// First run after 900 000 ms (15 minutes), then every 15 minutes, on the Timer's own
		// thread rather than the main thread.
		timer.schedule(timerTask, 900 * 1000, 900 * 1000); // 15分钟刷新一次

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {

				// Reaching zero means no activity is visible, so the exit alarm is armed and the
				// wake lock dropped.
				--startedCount;
				if (startedCount == 0) {
					scheduleExitAlarm("onStop");
					// 后台不再持有唤醒锁，下一个界面启动时重新获取
					wakeLock.release();
				}
				Log.i("VSSApplication", "onActivityStopped() m_count: "
						+ startedCount);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("VSSApplication", "onActivityResumed()");
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i("VSSApplication", "onActivityPaused()");
			}

			@Override
			public void onActivityStarted(Activity activity) {
				++startedCount;
				// The action string must equal the one passed to scheduleExitAlarm, or no matching
				// PendingIntent is found to cancel.
				cancelExitAlarm("onStop");
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				Log.i("VSSApplication", "onActivityStarted() m_count: "
						+ startedCount);

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

				exitIfNoActivities();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});

	}

	public static VSSApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
		Log.i("Application:add", activity + " " + activities.size());
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
		Log.i("Application:remove", activity + " " + activities.size());
	}

	/**
	 * 退出应用程序 关闭所有activity
	 */
	public void exit() {
		try {

			// Iterates a clone so the loop is unaffected if the shared list changes while
			// activities finish.
			ArrayList<Activity> al = (ArrayList<Activity>) activities.clone();
			for (int i = 0; i < al.size(); i++) {
				Activity activity = al.get(i);
				if (activity != null) {
					activity.finish();
					Log.i("VSSApplication", "size:" + activities.size()
							+ "  activity:" + activity.toString());
				}
			}
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			// killProcess on its own pid normally does not return; System.exit follows as a second
			// stop.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scheduleExitAlarm(String action) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		// 5 × 60 × 1000 = 300 000 ms on the boot-relative clock, so wall-clock changes do not
		// shift the alarm, and the WAKEUP type wakes the device.
		long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 60 * 1000;
		Intent intent = new Intent(context, AlarmRevice.class);

		// The action becomes the intent's data URI; PendingIntent matching compares data, which is
		// how cancelExitAlarm with the same action finds this alarm.
		intent.setData(Uri.parse(action));

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		// From KitKat on, set may be delivered late, so setExact keeps the five-minute delay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAtTime, pendingIntent);
		} else {
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
					pendingIntent);
		}

		Log.i("VSSApplication", "创建定时器...");
	}

	public void cancelExitAlarm(String action) {

		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmRevice.class);
		intent.setData(Uri.parse(action));
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
		// just to be cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmMgr.cancel(pendingIntent);
			Log.i("VSSApplication", "取消定时器...");
		}

	}

	public int getCount() {
		return startedCount;
	}

	public ArrayList<Activity> getActivities() {
		// Returns a copy, so callers cannot change the tracked list through it.
		return (ArrayList<Activity>) activities.clone();
	}

	/**
	 * Called from each onActivityDestroyed; exit runs while the list lock is held, only if no
	 * activity is tracked at that moment.
	 */
	public void exitIfNoActivities() {
		synchronized (activities) {
			if (activities != null && activities.size() == 0) {
				exit();
			}
		}
	}
}
