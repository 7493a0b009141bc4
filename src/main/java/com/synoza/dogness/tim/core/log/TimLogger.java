package com.synoza.dogness.tim.core.log;

import android.content.Context;
import android.util.Log;

/**
 * The IM part's log: lines at or above the chosen level (a TIMLogLevel ordinal: 0 off,
 * 1 error, 4 debug) go to logcat.
 */
public class TimLogger {

    private static final int ERROR = 1;
    private static final int DEBUG = 4;
    private static int level = ERROR;

    public static void init(Context context, int logLevel) {
        level = logLevel;
    }

    public static void d(String tag, String msg) {
        if (level >= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level >= ERROR) {
            Log.e(tag, msg);
        }
    }
}
