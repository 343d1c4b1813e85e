package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.valbevan.vssmobile.service.AlarmRevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class VSSApplicationTest {

	@Test
	public void lastStoppedScreenSchedulesExitAlarmAndStartCancelsIt() throws Exception {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		List<ActivityController<? extends Activity>> screens = StartApp.start(null);
		for (ActivityController<? extends Activity> screen : screens) {
			assertEquals(0, alarms.getScheduledAlarms().size());
			screen.pause().stop();
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(AlarmRevice.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		screens.get(1).start();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
