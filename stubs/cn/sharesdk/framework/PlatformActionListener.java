/*
 * Stand-in for the share and sign-in service's SDK (ShareSDK), which is not served: a plain
 * replacement that lets the app's code run.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
