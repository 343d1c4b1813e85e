/*
 * Stand-in for the share and sign-in service's SDK (ShareSDK), which is not served: a plain
 * replacement that lets the app's code run.
 */
package cn.sharesdk.framework;

/**
 * The signed-in user of a platform; empty until a sign-in completes.
 */
public class PlatformDb {
	String token = "";
	String userId = "";
	String userName = "";
	String userIcon = "";

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
