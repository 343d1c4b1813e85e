/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location), which is not served: a plain
 * replacement written from the app's calls. It is not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
