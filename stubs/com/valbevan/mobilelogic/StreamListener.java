/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

public interface StreamListener {
	/** One decoded 4:2:0 frame: y is width*height bytes, u and v a quarter each. */
	void onFrame(int stream, int width, int height, byte[] y, byte[] u, byte[] v);
}
