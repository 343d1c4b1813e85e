/*
 * Main screen with buttons that open the live view, events, album and GL test screens, plus a list
 * of device names taken from BaseManager. The list is rebuilt on every resume and whenever
 * DeviceChangeNotifier reports added or deleted devices, and tapping a row opens device settings
 * for that device's id. Creation also starts the PermissionHelper checks and one LocationHelper
 * request. Permission and settings results come back through the two result callbacks and are
 * routed by request code.
 */
package com.valbevan.vssmobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.device.DeviceChangeNotifier;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.medianews.LocalAlbumActivity;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.playview.LiveViewActivity;
import com.valbevan.vssmobile.playview.OpenGLTestActivity;
import com.valbevan.vssmobile.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: 实时预览、事件、相册、GL测试和设备列表的入口; 启动时检查权限并定位一次
 */
public class MainActivity extends BaseActivity implements DeviceChangeNotifier.OnDevicesChangedListener {

	private PermissionHelper permissionHelper;
	private ListView deviceListView;
	/**
	 * Replaced together with the adapter in refreshDevices, so a row position indexes the channel
	 * shown in that row.
	 */
	private List<Channel> devices = new ArrayList<Channel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setOpener(R.id.main_live_view, LiveViewActivity.class);
		setOpener(R.id.main_events, EventActivity.class);
		setOpener(R.id.main_album, LocalAlbumActivity.class);
		setOpener(R.id.main_gl_test, OpenGLTestActivity.class);

		deviceListView = (ListView) findViewById(R.id.main_device_list);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, DeviceSettingActivity.class);
				intent.putExtra("deviceId", devices.get(position).getDeviceId());
				startActivity(intent);
			}
		});
		// Registered here and removed in onDestroy so the notifier stops calling a destroyed
		// screen.
		DeviceChangeNotifier.getInstance().addListener(this);

		permissionHelper = new PermissionHelper(this);
		permissionHelper.checkPermissions();
		new LocationHelper().startLocation(this, 0);
	}

	/**
	 * Each call makes the view with the given id start the given activity class when clicked.
	 */
	private void setOpener(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevices();
	}

	private void refreshDevices() {
		devices = BaseManager.getInstance().getDeviceList();
		List<String> names = new ArrayList<String>();
		for (Channel channel : devices) {
			names.add(channel.getName());
		}
		deviceListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onDevicesChanged(ArrayList<Channel> added, ArrayList<Channel> deleted) {
		// Views may only be touched on the UI thread, so the rebuild is posted there whatever
		// thread sends the notification.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshDevices();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request 100, every permission whose result is not PERMISSION_GRANTED is collected,
		// and if even one is denied the settings dialog lists them. Request 101 instead moves on
		// to the next permission.
		if (requestCode == 100) {
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
			if (denied.size() > 0) {
				permissionHelper.showGoToSettingsDialog(denied.toArray(new String[0]));
			}
		} else if (requestCode == 101) {
			permissionHelper.showNextPermission();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the screen started with request code 110 restarts the permission flow.
		if (requestCode == 110) {
			permissionHelper.restartPermissionFlow();
		}
	}

	@Override
	protected void onDestroy() {
		DeviceChangeNotifier.getInstance().removeListener(this);
		super.onDestroy();
	}
}
