/*
 * Wraps android.util.Log behind one static switch, so all SDK logging stops at once; the
 * one-argument forms use the tag SolneVik.
 */
package com.solnevik.core.utils;

import android.util.Log;

/**
 * The SDK's logging; setLogEnable(false) silences it.
 */
public class LogUtils {

    private static final String TAG = "SolneVik";
    /**
     * Static, so the setting holds for the whole process until it is changed again.
     */
    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        if (logEnable) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (logEnable) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (logEnable) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logEnable) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logEnable) Log.e(tag, String.valueOf(msg), tr);
    }
}
