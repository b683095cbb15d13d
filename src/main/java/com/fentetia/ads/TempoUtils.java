package com.fentetia.ads;

import android.util.Log;

/**
 * Logging and small text helpers of the web-ad SDK. Say logs at debug level, Shout at info level and
 * Warn at warning level, all under the tag TAG. The boolean flag marks a message that is always
 * logged; here every message is.
 */
public final class TempoUtils {
    public static final String TAG = "TempoSDK";

    public static void Say(String message) {
        Log.d(TAG, message);
    }

    public static void Shout(String message) {
        Shout(message, false);
    }

    public static void Shout(String message, boolean absolute) {
        Log.i(TAG, message);
    }

    public static void Warn(String message) {
        Warn(message, false);
    }

    public static void Warn(String message, boolean absolute) {
        Log.w(TAG, message);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The kind of fetch, as failure messages name it. */
    public static String getTypeString(boolean isAutoFetch) {
        return isAutoFetch ? "auto" : "manual";
    }
}
