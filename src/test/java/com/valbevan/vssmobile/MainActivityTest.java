/*
 * Robolectric tests of the home screen. Its buttons and device list must open the right screens,
 * and its permission flow asks for storage, location, camera and microphone and offers the app's
 * settings page for any denial. LocationHelper must save the first location fix and record
 * operations in the local database. Permission results are delivered by calling
 * onRequestPermissionsResult directly. Dialogs are read as ShadowDialog's latest dialog, so each
 * step checks the dialog that the previous step left showing.
 */
package com.valbevan.vssmobile;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.playdata.AlarmOutputMode;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The four permissions the screen asks for, in the order the grid and the request list them.
	 * Granting all of them keeps the grid from appearing.
	 */
	private static final String[] ALL = { WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA, RECORD_AUDIO };
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the class of the next started activity and takes its intent off the queue, so
	 * consecutive clicks are checked one by one.
	 */
	private String opened(ShadowActivity shadow) {
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	/** The page the go-to-settings button opens. */
	private ShadowActivity.IntentForResult settingsPage(ShadowActivity shadow) {
		// Presses the positive button of the showing dialog, which is the go-to-settings one, and
		// returns the start-for-result it caused.
		confirm(ShadowDialog.getLatestDialog());
		return shadow.getNextStartedActivityForResult();
	}

	/**
	 * After the click, idling the main looper runs whatever the button posted.
	 */
	private void confirm(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void homeOpensEachPartAndAsksNothingWhenAllGranted() {
		// With all four granted, no permission dialog may show when the screen starts.
		shadowOf(app).grantPermissions(ALL);
		Channel channel = new Channel();
		channel.setName("Gate");
		// insertChannel returns the new channel's id, which the device settings screen must
		// receive as deviceId.
		String id = ChannelRepository.insertChannel(channel);
		// BaseManager is initialised so that the list can load the stored channel.
		BaseManager.getInstance().init(app);
		MainActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		assertNull(ShadowDialog.getLatestDialog());

		activity.findViewById(R.id.main_live_view).performClick();
		assertEquals("com.valbevan.vssmobile.playview.LiveViewActivity", opened(shadow));
		activity.findViewById(R.id.main_events).performClick();
		assertEquals("com.valbevan.vssmobile.event.EventActivity", opened(shadow));
		activity.findViewById(R.id.main_album).performClick();
		assertEquals("com.valbevan.vssmobile.medianews.LocalAlbumActivity", opened(shadow));
		activity.findViewById(R.id.main_gl_test).performClick();
		assertEquals("com.valbevan.vssmobile.playview.OpenGLTestActivity", opened(shadow));

		ListView list = (ListView) activity.findViewById(R.id.main_device_list);
		assertEquals("Gate", list.getAdapter().getItem(0));
		// Clicking row 0 opens device settings for that channel.
		list.performItemClick(null, 0, 0);
		android.content.Intent intent = shadow.getNextStartedActivity();
		assertEquals("com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity",
				intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("deviceId"));
	}

	@Test
	public void gridAsksAllFourThenDeniedStorageOffersSettings() {
		// Nothing is granted here, so all four permissions appear in the grid, with labels and
		// icons in the same order as ALL.
		MainActivity activity = start();
		Dialog grid = ShadowDialog.getLatestDialog();
		GridView gridView = (GridView) grid.findViewById(R.id.permission_grid);
		String[] labels = { "Storage", "Location", "Camera", "Microphone" };
		int[] icons = { R.drawable.permission_ic_storage, R.drawable.permission_ic_location,
				R.drawable.permission_ic_camera, R.drawable.permission_ic_micro_phone };
		assertEquals(4, gridView.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			android.view.View row = gridView.getAdapter().getView(i, null, gridView);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// The grid's button closes it and requests the four permissions together with request code
		// 100.
		grid.findViewById(R.id.permission_button).performClick();
		assertFalse(grid.isShowing());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(ALL, request.requestedPermissions);

		// Only storage is denied. The settings dialog must name Storage and the app name, and its
		// button opens this package's details page for a result with code 110.
		activity.onRequestPermissionsResult(100, ALL,
				new int[] { PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED });
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message(settings).contains("Storage"));
		assertTrue(message(settings).contains("Vss Mobile"));
		ShadowActivity.IntentForResult page = settingsPage(shadowOf(activity));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
		assertEquals("package:com.valbevan.vssmobile", page.intent.getDataString());
		assertEquals(110, page.requestCode);
	}

	@Test
	public void backFromSettingsExplainsEachMissingPermissionInTurn() {
		// With storage and camera granted, the grid lists only the two missing permissions.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
		MainActivity activity = start();
		Dialog grid = ShadowDialog.getLatestDialog();
		assertEquals(2, ((GridView) grid.findViewById(R.id.permission_grid)).getAdapter().getCount());
		grid.findViewById(R.id.permission_button).performClick();
		// Both are denied, and coming back from the settings page with RESULT_CANCELED and no data
		// starts going through the still-missing permissions one at a time. Location comes first
		// and is asked again on its own with code 101.
		activity.onRequestPermissionsResult(100, new String[] { ACCESS_FINE_LOCATION, RECORD_AUDIO },
				new int[] { PERMISSION_DENIED, PERMISSION_DENIED });
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(settingsPage(shadow).intent, 0, null);

		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message(rationale).startsWith("Location"));
		confirm(rationale);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(101, request.requestCode);
		assertArrayEquals(new String[] { ACCESS_FINE_LOCATION }, request.requestedPermissions);

		// Denying location again moves on to the rationale for the next missing permission, the
		// microphone.
		activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] { PERMISSION_DENIED });
		assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Microphone"));

		// a permission outside the four, asked alone, has no rationale to restart with
		PermissionHelper single = new PermissionHelper(activity);
		// A second helper on the same screen asks for a permission outside ALL. Restarting its
		// flow must leave the microphone rationale as the latest dialog.
		single.requestSinglePermission(READ_CONTACTS);
		single.restartPermissionFlow();
		assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Microphone"));
	}

	@Test
	public void firstFixSavedOnceAndOperationsRecorded() {
		new LocationHelper().startLocation(app, 0); // the home screen's start is a later one, asking GPS too
		// Only location is granted, and the home screen starts listening for fixes when it is
		// created.
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		start();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The same GPS fix is delivered twice, with idling after each. Exactly one row must still
		// reach the location table, and no update listener may remain afterwards.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// The row holds app name, version, device model, longitude and latitude, which here are
		// 121.5 and 31.25 taken from the fix.
		Cursor c = DatabaseHelper.getDatabase(app).rawQuery(
				"SELECT appName, version, deviceModel, longitude, latitude FROM location", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Vss Mobile", c.getString(0));
		assertEquals("1.0", c.getString(1));
		assertEquals(Build.MODEL, c.getString(2));
		assertEquals(121.5, c.getDouble(3), 0);
		assertEquals(31.25, c.getDouble(4), 0);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		// EVENT_SELECT is recorded in the operation table as code 0401 with its stored
		// description.
		LocationHelper.reportOperation(AlarmOutputMode.EVENT_SELECT);
		c = DatabaseHelper.getDatabase(app).rawQuery("SELECT code, description FROM operation", null);
		assertTrue(c.moveToFirst());
		assertEquals("0401", c.getString(0));
		assertEquals("事件中心-标识报警", c.getString(1));
	}

	@Test
	public void eachStartWithoutFixTimesOut() throws Exception {
		// One helper is started twice with no fix available. Each start must reset isLocationDone
		// to false and set it again after a timeout that 3.3 s of sleep covers.
		LocationHelper helper = new LocationHelper();
		for (int run = 0; run < 2; run++) {
			helper.startLocation(app, 0);
			assertFalse(helper.isLocationDone());
			Thread.sleep(3300);
			assertTrue(helper.isLocationDone());
		}
	}
}
