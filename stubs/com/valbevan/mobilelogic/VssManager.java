/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK. The cloud account lives in
 * memory: the first login of a user creates the account with that password.
 */
package com.valbevan.mobilelogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VssManager {

	private static final VssManager instance = new VssManager();

	private static class Account {
		String password;
		JSONArray devices = new JSONArray();
		String avatar = "";
		JSONArray favorites = new JSONArray();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private Account account;
	private String token;
	private VssDeviceListener deviceListener;
	private VssManagerListener managerListener;

	public static VssManager instance() {
		return instance;
	}

	public void setDeviceListener(VssDeviceListener listener) {
		deviceListener = listener;
	}

	public void setManagerListener(VssManagerListener listener) {
		managerListener = listener;
	}

	public synchronized String getToken() {
		return token;
	}

	/** 0 on success, -2 for a wrong password, -1 without a user or password. */
	public int login(VSS_LOGIN_PARAM param, int timeoutMs) {
		if (param.user == null || param.user.isEmpty() || param.pwd == null || param.pwd.isEmpty()) {
			return -1;
		}
		synchronized (this) {
			Account found = accounts.get(param.user);
			if (found == null) {
				found = new Account();
				found.password = param.pwd;
				accounts.put(param.user, found);
			} else if (!found.password.equals(param.pwd)) {
				return -2;
			}
			startSession(found);
		}
		notifyLogin();
		return 0;
	}

	/** A third-party account is keyed by its open id; it needs the platform's token. */
	public int loginByThirdParty(VSS_LOGIN_BY_THIRD_PARTY_PARAM param, int timeoutMs) {
		if (param.thirdPartyToken == null || param.thirdPartyToken.isEmpty()) {
			return -1;
		}
		synchronized (this) {
			String key = param.type + ":" + param.openId;
			Account found = accounts.get(key);
			if (found == null) {
				found = new Account();
				accounts.put(key, found);
			}
			startSession(found);
		}
		notifyLogin();
		return 0;
	}

	private void startSession(Account found) {
		account = found;
		token = UUID.randomUUID().toString();
	}

	private void notifyLogin() {
		if (managerListener != null) {
			managerListener.onVssLogin(0);
		}
	}

	public synchronized void logout() {
		account = null;
		token = null;
	}

	/** Answers through the device listener, from another thread, as a server reply would. */
	public void getDevices(final String sessionToken, int flags) {
		new Thread() {
			@Override
			public void run() {
				String devices;
				int err;
				synchronized (VssManager.this) {
					err = account == null ? -1 : 0;
					devices = account == null ? "[]" : account.devices.toString();
				}
				if (deviceListener != null) {
					deviceListener.onGetDevices(devices, err);
				}
			}
		}.start();
	}

	public VSS_RESULT addDevice(String json, int timeoutMs) {
		return change(json, 0);
	}

	public VSS_RESULT modifyDevice(String json, int timeoutMs) {
		return change(json, 1);
	}

	public VSS_RESULT deleteDevice(String json, int timeoutMs) {
		return change(json, 2);
	}

	/**
	 * 0 adds, 1 modifies, 2 deletes the request's device on the session's account: -1 without a
	 * session or for an unknown device, -3 for adding a device that is there already.
	 */
	private synchronized VSS_RESULT change(String json, int op) {
		VSS_RESULT result = new VSS_RESULT();
		try {
			JSONObject request = new JSONObject(json);
			int index = isSession(request) ? find(request.getString("uuid")) : -2;
			if (index == -2 || (index == -1) != (op == 0)) {
				result.err = op == 0 && index >= 0 ? -3 : -1;
			} else if (op == 0) {
				account.devices.put(device(request));
			} else if (op == 1) {
				account.devices.put(index, device(request));
			} else {
				account.devices.remove(index);
			}
		} catch (JSONException e) {
			result.err = -1;
		}
		return result;
	}

	/** Keeps the request's "favorites" (the play history) on the session's account. */
	public synchronized VSS_RESULT uploadFavorites(String json, int timeoutMs) {
		VSS_RESULT result = new VSS_RESULT();
		try {
			JSONObject request = new JSONObject(json);
			if (!isSession(request)) {
				result.err = -1;
			} else {
				account.favorites = request.getJSONArray("favorites");
			}
		} catch (JSONException e) {
			result.err = -1;
		}
		return result;
	}

	/** The account's picture (Base64) and its login state (0: logged in). */
	public synchronized VSS_RESULT downloadPicture(int timeoutMs) {
		VSS_RESULT result = new VSS_RESULT();
		if (account == null) {
			result.err = -1;
			result.str = "";
			return result;
		}
		try {
			result.str = new JSONObject().put("avatar", account.avatar).put("state", 0).toString();
		} catch (JSONException e) {
			result.err = -1;
		}
		return result;
	}

	/** The account's picture as the user set it on the cloud, Base64. */
	public synchronized void setAvatar(String base64) {
		account.avatar = base64;
	}

	private boolean isSession(JSONObject request) {
		return account != null && request.optString("token").equals(token);
	}

	private int find(String uuid) throws JSONException {
		for (int i = 0; i < account.devices.length(); i++) {
			if (account.devices.getJSONObject(i).getString("uuid").equals(uuid)) {
				return i;
			}
		}
		return -1;
	}

	private JSONObject device(JSONObject request) throws JSONException {
		return new JSONObject().put("uuid", request.getString("uuid"))
				.put("name", request.optString("name"))
				.put("password", request.optString("password"))
				.put("type", request.optInt("type"));
	}
}
