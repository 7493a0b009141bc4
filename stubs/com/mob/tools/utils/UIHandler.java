/* Stand-in for MobSDK's UIHandler: runs the callback on the main looper. */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendEmptyMessage(int what, final Handler.Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final Message msg = Message.obtain(handler, what);
		return handler.post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
