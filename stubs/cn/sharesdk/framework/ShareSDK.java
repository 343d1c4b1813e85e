/*
 * Stand-in for the share and sign-in service's SDK (ShareSDK), which is not served: a plain
 * replacement that lets the app's code run.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** One platform object per name; its client app is looked up by package. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
