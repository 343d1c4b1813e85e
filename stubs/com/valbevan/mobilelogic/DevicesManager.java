/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

import java.util.HashMap;
import java.util.Map;

public class DevicesManager {

	private static final DevicesManager instance = new DevicesManager();
	private final Map<String, Integer> handles = new HashMap<String, Integer>();
	private int nextHandle = 1;

	public static DevicesManager instance() {
		return instance;
	}

	/** Registers a device under its id and gives it a new handle. */
	public synchronized void addDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param) {
		handles.put(deviceId, nextHandle++);
	}

	/** A modified device keeps its handle. */
	public synchronized void modifyDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param) {
		if (!handles.containsKey(deviceId)) {
			addDevice(deviceId, param);
		}
	}

	public synchronized void delDevice(String deviceId) {
		handles.remove(deviceId);
	}

	public synchronized void clearDevices() {
		handles.clear();
	}

	/** The device's handle, or -1 when it is not registered. */
	public synchronized int getDid(String deviceId) {
		Integer handle = handles.get(deviceId);
		return handle == null ? -1 : handle;
	}
}
