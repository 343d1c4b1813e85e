/*
 * Plain mutable holder for one location report: app name and version, user, device model, OS
 * version and device id, plus coordinates, province, city, address, an interval and a time string.
 * Every setter stores its argument as given and every getter returns it unchanged, with no
 * validation, so callers fill the record field by field and read it back the same way.
 */
package com.valbevan.vssmobile.playdata;

/**
 * 定位记录: 首次定位时的应用、用户、手机和位置信息
 */
public class LocationRecord {

	private String appName;
	private String version;
	private String userName;
	private String deviceModel;
	private String osVersion;
	/**
	 * Coordinates are primitives, so a record whose setters were never called reports 0.0 for both
	 * instead of null, the same as a real position at 0,0.
	 */
	private double longitude;
	private double latitude;
	private String province;
	private String city;
	private String address;
	/**
	 * Also a primitive, so it reads 0 until set.
	 */
	private int interval;
	/**
	 * Kept as free text; no format is checked here.
	 */
	private String time;
	private String deviceId;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
