package com.synoza.dogness.tim.core.helper;

import android.text.TextUtils;

import com.synoza.dogness.SysApplication;
import com.synoza.dogness.tim.logic.business.ImLoginBusiness;
import com.synoza.dogness.tim.ui.ChatFragment;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.tencent.TIMManager;

/**
 * Resumes the IM session of the account that LoginActivity stored ("IMuser", "IMuserSig") when
 * the app starts again without passing the login screen.
 */
public class TimSessionHelper {

    public static void init() {
        String user = SharedPrefUtil.getString(SysApplication.appContext, "IMuser", "");
        String sig = SharedPrefUtil.getString(SysApplication.appContext, "IMuserSig", "");
        if (!TextUtils.isEmpty(user) && !ChatFragment.imLoginRequested
                && TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            ChatFragment.imLoginRequested = true;
            ImLoginBusiness.loginIm(user, sig, ChatFragment.imLoginCallback);
        }
    }
}
