/*
 * Singleton that hands listeners to the device SDK's Logic and VssManager singletons and passes
 * device additions and deletions on to registered screens. The listener list is guarded by the
 * instance lock, and notifyDevicesChanged calls each listener while holding that lock, on the
 * caller's thread.
 */
package com.valbevan.vssmobile.device;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.playdata.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 把设备管理登记为设备SDK的监听者, 并把设备的增减通知给关注的界面
 */
public class DeviceChangeNotifier {

	public interface OnDevicesChangedListener {
		void onDevicesChanged(ArrayList<Channel> added, ArrayList<Channel> deleted);
	}

	private static final DeviceChangeNotifier instance = new DeviceChangeNotifier();
	/**
	 * Duplicates are allowed: a listener added twice is called twice and needs two removals.
	 */
	private final List<OnDevicesChangedListener> listeners = new ArrayList<OnDevicesChangedListener>();

	public static DeviceChangeNotifier getInstance() {
		return instance;
	}

	public void registerLogicListener(LogicListener listener) {
		Logic.instance().setListener(listener);
	}

	public void registerVssManagerListener(VssManagerListener listener) {
		VssManager.instance().setManagerListener(listener);
	}

	public synchronized void addListener(OnDevicesChangedListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(OnDevicesChangedListener listener) {
		listeners.remove(listener);
	}

	public synchronized void notifyDevicesChanged(ArrayList<Channel> added, ArrayList<Channel> deleted) {
		for (OnDevicesChangedListener listener : listeners) {
			listener.onDevicesChanged(added, deleted);
		}
	}
}
