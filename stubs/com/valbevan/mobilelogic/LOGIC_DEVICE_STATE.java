/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

public class LOGIC_DEVICE_STATE {
	public boolean online;
	public int channels;
}
