package com.synoza.dogness.tim.utils;

import android.content.Context;

import com.tencent.TIMManager;

/**
 * Starts the IM SDK with the application context.
 */
public class TimInitHelper {

    public static void init(Context context) {
        TIMManager.getInstance().init(context);
    }
}
