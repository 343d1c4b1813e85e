/*
 * Stand-in for the share and sign-in service's SDK (ShareSDK), which is not served: a plain
 * replacement that lets the app's code run.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static String NAME = "WechatMoments";
}
