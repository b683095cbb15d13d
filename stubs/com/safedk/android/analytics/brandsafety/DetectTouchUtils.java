// Stand-in for the SafeDK instrumentation SDK's touch detection (an outside SDK, not rebuilt here): each touch that an
// instrumented view reports is logged under TAG as "<sdk package> <action> <view class>".
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class DetectTouchUtils {
    public static final String TAG = "SafeDK";

    private DetectTouchUtils() {
    }

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        Log.d(TAG, sdkPackage + " " + MotionEvent.actionToString(event.getActionMasked()) + " "
                + view.getClass().getSimpleName());
    }
}
