/* Stand-in for the Xiaomi push SDK: registration is only recorded (no push server here). */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	private static String appId;

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushClient.appId = appId;
	}

	public static String getRegisteredAppId() {
		return appId;
	}
}
