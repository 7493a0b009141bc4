/* Stand-in for SMSSDK's logger: writes to android.util.Log. */
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
	private static final SMSLog INSTANCE = new SMSLog();

	public static SMSLog getInstance() {
		return INSTANCE;
	}

	public void w(Throwable t) {
		Log.w("SMSSDK", t);
	}
}
