/* Stand-in for the Huawei push agent's receiver base: a registration broadcast carrying the
 * "device_token" bytes is handed to onToken, as the agent does. */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] token = intent.getByteArrayExtra("device_token");
		if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
			onToken(context, token == null ? null : new String(token), intent.getExtras());
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}
}
