/*
 * Stand-in for the device and cloud SDK (com.valbevan.mobilelogic), which is not served: a plain
 * replacement that lets the app's code run. It is not the real SDK.
 */
package com.valbevan.mobilelogic;

public class VSS_LOGIN_BY_THIRD_PARTY_PARAM {
	public int type;
	public String thirdPartyToken;
	public String openId;
	public String nickName;
	public String icon;
}
