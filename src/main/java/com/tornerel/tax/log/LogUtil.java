package com.tornerel.tax.log;

import android.util.Log;

/** The SDK's log: each call goes to Android's log under the given tag. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
