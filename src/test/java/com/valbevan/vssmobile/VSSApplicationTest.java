/*
 * Checks the app's idle exit. While any screen is started, a wake lock is held and no alarm is
 * set. Once the last screen stops, the lock is released and a wakeup alarm targeting AlarmRevice
 * is set five minutes ahead. A security manager that records System.exit calls lets the test see
 * the exit without ending the JVM.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.valbevan.vssmobile.service.AlarmRevice;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
	public void exitAlarmEndsTheAppFiveMinutesAfterTheLastScreenStopsUnlessOneStarts() throws Exception {
		// The wake lock is already held from application start, before any screen exists.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		List<ActivityController<? extends Activity>> screens = StartApp.start(null);
		for (ActivityController<? extends Activity> screen : screens) {
			// No alarm may be set while any screen of the chain is still started; each screen is
			// paused and stopped in turn.
			assertEquals(0, alarms.getScheduledAlarms().size());
			screen.pause().stop();
		}
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// Five minutes is 5 × 60 × 1000 = 300000 ms ahead on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(AlarmRevice.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		final List<Integer> exits = new ArrayList<>();
		// checkPermission does nothing, so every other check passes. checkExit records the status
		// and throws, which keeps the JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("the test's JVM stays");
			}
		});
		try {
			// Restarting the second screen must cancel the alarm and take the lock again, so six
			// idle minutes pass with no exit and the screen stays open.
			screens.get(1).restart();
			assertEquals(0, alarms.getScheduledAlarms().size());
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
			assertTrue(exits.isEmpty());
			assertFalse(screens.get(1).get().isFinishing());

			// Stopping the screen again leads, after six minutes, to exactly one exit with status
			// 0, and every screen must be finishing.
			screens.get(1).stop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
			assertEquals(Collections.singletonList(0), exits);
			for (ActivityController<? extends Activity> screen : screens) {
				assertTrue(screen.get().isFinishing());
			}
		} finally {
			// Removes the manager so that later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
