/*
 * Requests an SMS verification code through SMSSDK and turns the SDK's asynchronous answer into
 * SmsCallback calls. requestCode stores the context and callback in fields, registers eventHandler
 * and starts the request. The handler later reposts its work through runOnUiThread, unregisters
 * every SDK handler, and then reports onVerified, onSuccess or onError. Because context and
 * callback are shared fields, a second requestCode made before the first answer arrives replaces
 * whoever receives that answer.
 */
package com.synoza.dogness.sms;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.utils.SMSLog;

import com.mob.tools.utils.UIHandler;

import org.json.JSONObject;

public class SmsVerifier {
	
	private Context context;
	
	private SmsCallback callback;

	EventHandler eventHandler = new EventHandler() {
		public void afterEvent(final int event, final int result, final Object data) {

			runOnUiThread(new Runnable() {
				public void run() {

					// Unregistering first means each request yields one callback; later SDK events
					// reach no handler until requestCode registers again.
					SMSSDK.unregisterAllEventHandler();

					if (result == SMSSDK.RESULT_COMPLETE) {

						if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

							// On a completed code request the SDK's data is read as a Boolean and
							// passed on as the isSmart flag.
							boolean smart = (Boolean) data;

							callback.onVerified(smart);
						} else {

							callback.onSuccess();
						}

					} else {
						if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

							// A request interrupted by the user is reported as success, with no
							// message.
							if (data != null && data instanceof UserInterruptException) {
								// 直接回调，不做任何提示
								callback.onSuccess();

								return;
							}

						}

						int status = 0;

						try {

							((Throwable) data).printStackTrace();

							Throwable throwable = (Throwable) data;

							// Error details are expected as JSON in the throwable's message; data
							// that is not a Throwable, or a message that is not JSON, lands in the
							// catch and leaves status at 0.
							JSONObject object = new JSONObject(throwable.getMessage());

							String des = object.optString("detail");

							status = object.optInt("status");

							if (!TextUtils.isEmpty(des)) {

								callback.onError(des);

								return;
							}
						} catch (Exception e) {
							SMSLog.getInstance().w(e);
						}
						int resId;
						// Status picks a string resource by name: status 400 looks up
						// smssdk_error_desc_400, while anything below 400, including the 0 left by
						// a parse failure, uses smssdk_network_error. A missing resource gives id
						// 0 and the text Unknown.
						if (status >= 400) {
							resId = getStringResId(context, "smssdk_error_desc_" + status);
						} else {
							resId = getStringResId(context, "smssdk_network_error");
						}
						if (resId > 0) {

							callback.onError(context.getString(resId));
						} else {

							callback.onError("Unknown");
						}

					}
				}
			});
		}
	};

	/**
	 * 请求短信验证码
	 */
	public void requestCode(Context context, String tel_code, String phone,
			SmsCallback mobNotice) throws Exception{

		// Invalid arguments throw before any field or SDK state changes.
		if (context == null || TextUtils.isEmpty(tel_code) || TextUtils.isEmpty(phone) || mobNotice == null) {

			throw new Exception("Param error");
		}
		try {
			
			this.context = context;
			this.callback = mobNotice;

			SMSSDK.registerEventHandler(eventHandler);

			SMSSDK.getVerificationCode(tel_code, phone);

		} catch (Exception e) {

			e.printStackTrace();
			// If starting the request fails, the handler is removed so it cannot fire for a
			// request that never began, and the exception is rethrown.
			SMSSDK.unregisterAllEventHandler();
			throw e;
		}
	}

	public void runOnUiThread(final Runnable r) {

		// Posts r as a message callback through UIHandler instead of running it on the thread the
		// SDK called from.
		UIHandler.sendEmptyMessage(0, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				r.run();
				return false;
			}
		});

	}

	/** 获取字符串资源 */
	private int getStringResId(Context cxt, String resStr) {

		int result = 0;

		if (cxt != null && !TextUtils.isEmpty(resStr)) {
			
			try {
				
				Resources res = cxt.getResources();
				// Looks up a string by resource name in the app package; the result is 0 when it
				// is not found or the lookup throws.
				result = res.getIdentifier(resStr, "string", cxt.getPackageName());
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		return result;
	}
}
