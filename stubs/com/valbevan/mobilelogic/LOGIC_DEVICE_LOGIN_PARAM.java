/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

public class LOGIC_DEVICE_LOGIN_PARAM {
	public int protocol;
	public String ip;
	public int port;
	public String user;
	public String pwd;
}
