/*
 * Writes an unexpected Throwable to Android's error log under one tag.
 */
package com.elvovia.ad.internal.logger;

import android.util.Log;

public class Logger {
    public static final String TAG = "com.elvovia.ad";

    public void log(Throwable e) {
        Log.e(TAG, "unexpected error", e);
    }
}
