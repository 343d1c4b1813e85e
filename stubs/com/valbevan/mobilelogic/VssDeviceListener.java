/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

public interface VssDeviceListener {
	void onGetDevices(String devices, int err);

	void onAddDevice(int err);

	void onModifyDevice(int err);

	void onDeleteDevice(int err);
}
