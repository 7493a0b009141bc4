/* Stand-in for ShareSDK: hands out platforms by name and records every share taken (platform
 * name and params) for runs and tests to read. */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	private static final List<Object[]> shares = new ArrayList<Object[]>();

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	static synchronized void record(Platform platform, Platform.ShareParams params) {
		shares.add(new Object[] { platform.getName(), params });
	}

	/** Each share taken so far as {platform name, Platform.ShareParams}, oldest first. */
	public static synchronized List<Object[]> getShares() {
		return new ArrayList<Object[]>(shares);
	}
}
