// Stand-in for the ad-monitoring SDK's logger (not rebuilt): d logs each message under the tag SafeDK.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
