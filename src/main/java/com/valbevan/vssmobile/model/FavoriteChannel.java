/*
 * Holds a favorite's id and its auto-login setting, kept as an int rather than a boolean.
 */
package com.valbevan.vssmobile.model;

/**
 * 收藏的通道(favorite表的一行)
 */
public class FavoriteChannel {

	private int id;
	private int autoLogin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}
}
