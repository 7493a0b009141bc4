/* Stand-in for SMSSDK (an SMS verification service), a small working replacement: it makes a
 * random code per phone, "sends" it by logging it, tells the handlers later on the main looper,
 * and checks a code given back (checkCode, for the backend stand-in). getLastCode lets runs and
 * tests read the code that a phone was sent. */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;

	private static final String TAG = "SMSSDK";
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/** Makes a new 4-digit code for the phone, logs it as the SMS, and reports it as sent. */
	public static void getVerificationCode(String zone, String phone) {
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(phone, code);
		}
		Log.i(TAG, "SMS to +" + zone + " " + phone + ": verification code " + code);
		final List<EventHandler> targets;
		synchronized (SMSSDK.class) {
			targets = new ArrayList<EventHandler>(handlers);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : targets) {
					// data false: not a "smart" verification, the user has to type the code
					h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
				}
			}
		});
	}

	/** The last code sent to the phone, or null. */
	public static synchronized String getLastCode(String phone) {
		return codes.get(phone);
	}

	/** Whether the code is the last one sent to the phone. */
	public static synchronized boolean checkCode(String zone, String phone, String code) {
		String sent = codes.get(phone);
		return sent != null && sent.equals(code);
	}
}
