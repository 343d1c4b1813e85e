/*
 * Holds just the verify mode integer, read and written through its accessors.
 */
package com.valbevan.vssmobile.model;

/**
 * 登录信息: verifyMode为1时解锁后还要输入账号密码
 */
public class ChannelGroup {

	private int verifyMode;

	public int getVerifyMode() {
		return verifyMode;
	}

	public void setVerifyMode(int verifyMode) {
		this.verifyMode = verifyMode;
	}
}
