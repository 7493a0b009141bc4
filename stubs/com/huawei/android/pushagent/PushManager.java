/* Stand-in for the Huawei push agent: no push server here, so a token request gets no answer. */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

	public static void requestToken(Context context) {
	}
}
