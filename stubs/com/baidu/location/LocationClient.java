/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location), which is not served: it hands
 * on to Android's LocationManager (network fixes, and GPS ones when the option opens GPS) and
 * delivers each fix to the registered listener as a BDLocation. Without the location permission no
 * fix comes. It is not the real SDK.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationClient implements LocationListener {

	private final LocationManager manager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		try {
			if (option.openGps) {
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, this, Looper.getMainLooper());
			}
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: no fix
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null) {
			listener.onReceiveLocation(new BDLocation(location));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
