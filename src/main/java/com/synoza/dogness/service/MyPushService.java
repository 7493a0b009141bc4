package com.synoza.dogness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the push SDK runs its connection in; the app adds nothing to it.
 */
public class MyPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
