/*
 * Waits for a device to confirm a control command, identified by a request id, while a loading
 * dialog is shown. startPolling stores the context, device id, request id and callback in the
 * shared singleton, opens the dialog, registers a broadcast receiver and starts a one-second tick
 * on the handler. Polling ends on a matching device-reply broadcast, on a successful server check
 * at tick 10 or 30, or on the final server check at tick 60. A token-invalid broadcast also stops
 * it, but without calling the callback. Each ending removes the pending tick, dismisses the dialog
 * and unregisters the receiver, and a new start replaces the request being tracked.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.ERROR_UNKNOWN;
import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.synoza.dogness.SysApplication;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.DevReplyDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.util2.LoadingTips;
import com.synoza.dogness.util2.PushInitializer;
import com.synoza.dogness.widget.LoadingDialog;

public class DeviceControlPoller {
	
	private static DeviceControlPoller instance = null;
	/**
	 * Tick period; together with maxPollCount it puts the final server check about 60 seconds
	 * after startPolling.
	 */
	private final int pollIntervalMs = 1000;
	private final int maxPollCount = 60;
	/**
	 * Ticks elapsed for the current request; pollTask increments it before testing it, so the 60th
	 * tick is the last one that runs.
	 */
	private int pollCount = 0;
	/**
	 * Bound to the looper of the thread that first calls getInstance, so every tick and its
	 * rescheduling run on that thread.
	 */
	private Handler handler = new Handler();
	private LoadingDialog loadingDialog;
	private LoadingTips userSession;
	private ControlReplyReceiver replyReceiver;
	private ResultCallback uiCallback;
	private String deviceId;
	/**
	 * Request id sent with the control command; a reply broadcast ends polling only when its
	 * message id contains this string.
	 */
	private String requestTimestamp;
	private Context context;
	
	/**
	 * Schedule by tick: ticks 5, 10, 15 and so on swap the dialog tip, tick 10 also retries push
	 * setup, ticks 10 and 30 ask the server for the result, and tick 60 takes the timeout path.
	 */
	private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
        	try {
	        	pollCount ++;
	        	if(pollCount >= maxPollCount) {
	        		onPollTimeout();
	        	} else {
		        	if(pollCount == 10) {//try init push
		        		PushInitializer.initPush(false);
		        	}
		        	if(pollCount % 5 == 0) {
		        		loadingDialog.setMessage(userSession.randomTip());
		        	}
	        		if(pollCount == 10 || pollCount == 30) {
	        			queryControlResult(context, deviceId, requestTimestamp, false);
	        		}
	        	}
        	} catch (Exception e) {
				SysApplication.logException(e);
			} finally {
				// Reschedules even after an exception, so a failing tick does not stop the
				// countdown; at 60 nothing is posted, and onPollTimeout has already removed any
				// pending tick.
				if(pollCount < maxPollCount) {
					handler.postDelayed(pollTask, pollIntervalMs);
				}
        	}
        }
    };
	
	private DeviceControlPoller(){};
	
	public static DeviceControlPoller getInstance() {
		if(instance == null) {
			instance = new DeviceControlPoller();
		}
		return instance;
	}
	
	/**
	 * Prefix "a" plus the current epoch milliseconds, so 1234 ms gives "a1234"; callers send it as
	 * the "timestamp" parameter, and reply matching uses the same string.
	 */
	public static String generateRequestId() {
		return "a" + System.currentTimeMillis();
	}
	
	/**
	 * Timeout path: stop ticking, close the dialog and the receiver, then ask the server once more
	 * with isEnd true. That query always ends in uiCallback.onSuccess or onError(ERROR_UNKNOWN).
	 */
	private void onPollTimeout() throws Exception {
		handler.removeCallbacks(pollTask);
		loadingDialog.dismissLoading();
		unregisterReplyReceiver();
		queryControlResult(context, deviceId, requestTimestamp, true);
	}
	
	/**
	 * Success path shared by a matching reply broadcast and a successful mid-poll server check; it
	 * tears down like onPollTimeout but reports onSuccess(null) itself.
	 */
	private void finishPolling() throws Exception {
		handler.removeCallbacks(pollTask);
		loadingDialog.dismissLoading();
		unregisterReplyReceiver();
		if(uiCallback != null) {
			uiCallback.onSuccess(null);
		}
	}
	/**
	 * 启动轮询设备控制的结果
	 * @param context
	 * @param deviceId
	 * @param uiCallBack
	 * @param timestamp:自定义时间戳
	 */
	public void startPolling(Context context, String deviceId, ResultCallback uiCallBack, String timestamp){
		try{
			if(context == null || deviceId == null ||uiCallBack==null|| timestamp == null) {
				return;
			}
			// Clears any previous run first: the pending tick is dropped and the old receiver is
			// unregistered, with unregister failures ignored so leftover state never blocks a new
			// start.
			handler.removeCallbacks(pollTask);
			if(replyReceiver != null) {
				try {
					unregisterReplyReceiver();
				} catch (Exception e) {
				}
			}
			this.context = context;
			this.requestTimestamp = timestamp;
			this.deviceId = deviceId;
			userSession = LoadingTips.getInstance(this.context);
			loadingDialog = new LoadingDialog(context);
			loadingDialog.showLoading(userSession.randomTip(),true);
	        handler.postDelayed(pollTask, pollIntervalMs);
	        // Restarts the count for the new request so the next tick is counted as 1.
	        pollCount = 0;
			this.uiCallback = uiCallBack;
			// The receiver reads requestTimestamp and the dialog, so those fields are set before
			// it is registered.
			registerReplyReceiver();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 注册广播接收者，接收设备推送过来的消息
	 * @throws Exception
	 */
	private void registerReplyReceiver() throws Exception {
		// Two actions are handled: device replies, which carry a DevReplyDTO under "data", and a
		// token-invalid signal.
		IntentFilter filterReflash = new IntentFilter();
		filterReflash.addAction("com.dogchain.devreply");
		filterReflash.addAction("com.dogchain.token.invaild");
		replyReceiver = new ControlReplyReceiver();
		context.registerReceiver(replyReceiver, filterReflash);
	}
	/**
	 * 解除广播接收者
	 * @throws Exception
	 */
	private void unregisterReplyReceiver() throws Exception {
		// Android's unregisterReceiver throws when the receiver is not registered; startPolling
		// catches that, while the other callers let it reach their own catch blocks.
		context.unregisterReceiver(replyReceiver);
	}
	/**
	 * 查询设备控制的结果
	 * @param context
	 * @param deviceId
	 * @param timestamp
	 * @param isEnd
	 * @throws Exception
	 */
	private void queryControlResult(Context context, String deviceId, String timestamp, boolean isEnd) throws Exception {
		//已达到poll的最多次数
		if(isEnd) {
			PushInitializer.initPush(false);
			// Final check: retries push setup first, and reports any non-success status as
			// ERROR_UNKNOWN instead of the server's status.
			HttpManager.getInstance(new ApiJsonHandler(context, PetDTO.class, false, true) {
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onResult(int status, Object result) {
					switch (status) {
					case STATUS_SUCCESS:
						uiCallback.onSuccess(null);
						break;
					default:
						uiCallback.onError(ERROR_UNKNOWN);
						break;
					}
				}
			}).setParams("deviceId", deviceId,
					"timestamp", timestamp
					).request(HttpMethod.POST,"/pet/get_control_result");
		} else {//未达到poll的最多次数，需要检查服务器控制结果
			// Mid-poll check: only success ends polling; other statuses are ignored, so ticks
			// continue toward the next check or the timeout.
			HttpManager.getInstance(new ApiJsonHandler(context, PetDTO.class, true, true) {
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onResult(int status, Object result) {
					switch (status) {
					case STATUS_SUCCESS:
						try {
							finishPolling();
						} catch (Exception e) {
						}
						break;
					}
				}
			}).setParams("deviceId", deviceId,
					"timestamp", timestamp
					).request(HttpMethod.POST,"/pet/get_control_result");
		}
	}
	
	private class ControlReplyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			if(intent.getAction().equals("com.dogchain.devreply")){
            	DevReplyDTO devReplyDTO = (DevReplyDTO)intent.getSerializableExtra("data");
            	Log.e("*************", devReplyDTO.getDevId()+"  "+devReplyDTO.getMsgId());
            	// Only replies whose msgId contains the current request id end polling; other
            	// replies are logged and otherwise ignored.
            	if(devReplyDTO.getMsgId().contains(requestTimestamp)){
            		finishPolling();
            	}
			}else if (intent.getAction().equals("com.dogchain.token.invaild")) {
				// Tears down like the other endings but calls no uiCallback method.
				handler.removeCallbacks(pollTask);
				loadingDialog.dismissLoading();
				unregisterReplyReceiver();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
