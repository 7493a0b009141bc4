package com.synoza.dogness.tim.business.login;

import com.synoza.dogness.tim.ui.ChatFragment;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * Logs the account out of the IM service (callBack may be null).
 */
public class TimLoginManager {

    public static void logout(TIMCallBack callBack) {
        ChatFragment.imLoginRequested = false;
        TIMManager.getInstance().logout(callBack);
    }
}
