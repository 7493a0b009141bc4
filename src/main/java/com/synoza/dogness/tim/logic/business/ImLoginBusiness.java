package com.synoza.dogness.tim.logic.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * Logs the account in to the IM service with the signature the app server issued.
 */
public class ImLoginBusiness {

    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }
}
