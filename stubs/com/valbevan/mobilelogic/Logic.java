/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Logic {

	private static final Logic instance = new Logic();
	private final Map<String, LOGIC_DEVICE_STATE> states = new HashMap<String, LOGIC_DEVICE_STATE>();
	private LogicListener listener;
	private final Map<Integer, Thread> streams = new HashMap<Integer, Thread>();
	private int nextStream = 1;

	/** Size of the frames a stand-in device sends (CIF). */
	public static final int STREAM_WIDTH = 352, STREAM_HEIGHT = 288;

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

	/**
	 * Opens a channel's live stream of an online device: a thread sends generated frames (moving
	 * grey bars) to the listener every 40 ms until closeStream. Returns the stream, or -1 offline.
	 */
	public int openStream(String deviceId, final int channel, final StreamListener streamListener) {
		if (!getDeviceState(deviceId).online) {
			return -1;
		}
		synchronized (streams) {
			final int stream = nextStream++;
			Thread sender = new Thread() {
				@Override
				public void run() {
					int w = STREAM_WIDTH, h = STREAM_HEIGHT;
					for (int n = 0; !isInterrupted(); n++) {
						byte[] y = new byte[w * h], u = new byte[w * h / 4], v = new byte[w * h / 4];
						for (int i = 0; i < y.length; i++) {
							y[i] = (byte) (16 + ((i % w + n * 4) / 32 % 2) * 200);
						}
						Arrays.fill(u, (byte) (128 + channel));
						Arrays.fill(v, (byte) 128);
						streamListener.onFrame(stream, w, h, y, u, v);
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			streams.put(stream, sender);
			sender.start();
			return stream;
		}
	}

	public void closeStream(int stream) {
		synchronized (streams) {
			Thread sender = streams.remove(stream);
			if (sender != null) {
				sender.interrupt();
			}
		}
	}
}
