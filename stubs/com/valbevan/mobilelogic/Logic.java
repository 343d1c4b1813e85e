/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

import java.util.HashMap;
import java.util.Map;

public class Logic {

	private static final Logic instance = new Logic();
	private final Map<String, LOGIC_DEVICE_STATE> states = new HashMap<String, LOGIC_DEVICE_STATE>();
	private LogicListener listener;

	public static Logic instance() {
		return instance;
	}

	public void init(LOGIC_INIT_PARAM param) {
	}

	public void setListener(LogicListener listener) {
		this.listener = listener;
	}

	/** Reports the known state of every registered device to the listener. */
	public void refresh(boolean force) {
		Map<String, LOGIC_DEVICE_STATE> known;
		synchronized (states) {
			known = new HashMap<String, LOGIC_DEVICE_STATE>(states);
		}
		for (Map.Entry<String, LOGIC_DEVICE_STATE> entry : known.entrySet()) {
			report(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A registered device is online until it reports otherwise; an unregistered one is offline.
	 */
	public LOGIC_DEVICE_STATE getDeviceState(String deviceId) {
		synchronized (states) {
			LOGIC_DEVICE_STATE state = states.get(deviceId);
			if (state == null) {
				state = new LOGIC_DEVICE_STATE();
				state.online = DevicesManager.instance().getDid(deviceId) != -1;
			}
			return state;
		}
	}

	/** What a device reports when it comes online or goes offline. */
	public void setDeviceState(String deviceId, boolean online, int channels) {
		LOGIC_DEVICE_STATE state = new LOGIC_DEVICE_STATE();
		state.online = online;
		state.channels = channels;
		synchronized (states) {
			states.put(deviceId, state);
		}
		report(deviceId, state);
	}

	private void report(String deviceId, LOGIC_DEVICE_STATE state) {
		int did = DevicesManager.instance().getDid(deviceId);
		if (listener != null && did != -1) {
			listener.onDeviceStateChange(did, state);
		}
	}
}
