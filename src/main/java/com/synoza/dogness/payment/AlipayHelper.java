/*
 * Starts an Alipay payment on a background thread and, once the SDK returns, posts a message to a
 * handler. The handler announces the end of payment with a local broadcast of
 * PayUtils.ACTION_PAY_RESULT. The broadcast carries no result data, so receivers learn only that
 * the attempt finished.
 */
package com.synoza.dogness.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper
{
	// 支付宝支付结果
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_PAY_STATUS = 2;

    private Activity activity;

    public AlipayHelper(Activity activity)
    {
        this.activity = activity;
    }

	/**
	 * The handler binds to the looper of the thread that constructs the helper, so it must be
	 * created on a thread that has one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		    switch (msg.what)
            {
                case MSG_PAY_RESULT:
                    // Notify listeners that the payment has finished
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    Intent intent1 = new Intent(PayUtils.ACTION_PAY_RESULT);
                    localBroadcastManager.sendBroadcast(intent1);
                    break;
            }
		}
	};

    /**
     * 支付宝支付
     *
     * @param orderInfo
     * @return
     */
    public boolean pay(final String orderInfo)
    {
        // Returns false without starting a thread when there is no activity or the order string is
        // null or empty.
        if (activity != null && orderInfo != null && !orderInfo.equals(""))
        {
            Runnable payRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the user finishes or leaves the payment, which is why it
                    // runs off the main thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

            // true only means the payment was started, not that it succeeded.
            return true;
        }

        return false;
    }
}
