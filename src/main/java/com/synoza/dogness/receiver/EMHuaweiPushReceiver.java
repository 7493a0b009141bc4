/*
 * Receives the Huawei push token callback and, when a token arrives, passes it to the chat
 * client's sendHMSPushTokenToServer with an empty first argument; a null token is only logged as a
 * failure.
 */
package com.synoza.dogness.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.util.EMLog;

public class EMHuaweiPushReceiver extends PushEventReceiver{

    private final static String TAG = EMHuaweiPushReceiver.class.getSimpleName();
    private static final String EMPTY = "";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if(token != null){
            EMLog.d(TAG, "register huawei push token success");
        	ChatClient.getInstance().sendHMSPushTokenToServer(EMPTY, token);
        }else{
            EMLog.e(TAG, "register huawei push token fail");
        }
    }
}
