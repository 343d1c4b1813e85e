/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location), which is not served: it wraps an
 * Android Location (coordinates as the device gives them, no coordinate-system conversion). It is
 * not the real SDK.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	/** No address lookup here: null. */
	public String getAddrStr() {
		return null;
	}

	/** Time of the fix, yyyy-MM-dd HH:mm:ss. */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}
}
