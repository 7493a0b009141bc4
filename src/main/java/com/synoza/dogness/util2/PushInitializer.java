package com.synoza.dogness.util2;

import com.igexin.sdk.PushManager;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.service.MyPushService;

/**
 * Starts the push service again when the push connection is down (or always, when forced).
 */
public class PushInitializer {

	public static void initPush(boolean force) {
		if (force || !MyIntentService.isOnline) {
			if (force) {
				PushManager.getInstance().stopService(SysApplication.appContext);
			}
			PushManager.getInstance().initialize(SysApplication.appContext, MyPushService.class);
			PushManager.getInstance().registerPushIntentService(SysApplication.appContext,
					MyIntentService.class);
		}
	}
}
