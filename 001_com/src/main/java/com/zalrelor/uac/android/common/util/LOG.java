package com.zalrelor.uac.android.common.util;

import android.util.Log;

/**
 * Logcat logging of the SDK. FLOG calls this class, so it must never call FLOG back.
 */
public class LOG {

    public static void d(String tag, String msg) {
        // Calls go straight to android.util.Log. There is no filtering of its own, so every level
        // reaches logcat.
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
