package com.synoza.dogness.tim.core.helper;

import com.synoza.dogness.tim.ui.ChatFragment;
import com.tencent.TIMManager;
import com.tencent.TIMRefreshListener;

/**
 * Redraws the chat list when the SDK has its conversations ready after a login.
 */
public class TimConfigHelper {

    public static void init() {
        TIMManager.getInstance().setRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {
                ChatFragment.refresh();
            }
        });
    }
}
