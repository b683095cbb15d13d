/*
 * Starts the ad report dialog activity, passing an is_fullscreen extra. Only one launch may be
 * pending at a time, and each launch is bounded by a one-second timeout. A non-null callback marks
 * a launch as pending, and setting it back to null ends that state. A busy launcher, a failed
 * start and the timeout each report to the caller through AdReportCallback.
 */
package com.elvovia.ad.internal.ad_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.AdReportDialogActivity;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public final class AdReportDialogLauncher {
    /**
     * Main-looper handler, so onLaunchTimeout runs on the UI thread.
     */
    public final Handler handler;
    public DismissListener dismissListener;
    public AdReportCallback callback;

    public AdReportDialogLauncher() {
        this.handler = new Handler(Looper.getMainLooper());
        this.dismissListener = null;
        this.callback = null;
    }

    /**
     * Posted 1000 ms after launch. It reports a timeout only if a launch is still pending, then
     * resets both fields so that the next launch is accepted.
     */
    public void onLaunchTimeout() {
        final AdReportCallback cb = this.callback;
        if (cb != null) {
            cb.onReportResult(
                    new AdError(
                            AdErrorCode.AD_REPORT_DIALOG_ACTIVITY_LAUNCHER_TIMEOUT,
                            null,
                            null,
                            null
                    )
            );
            this.dismissListener = null;
            this.callback = null;
        }
    }

    public void launch(
            Context context,
            boolean isFullscreen,
            DismissListener dismissListener,
            AdReportCallback adReportCallback
    ) {
        // The new request is rejected straight to its own callback, and the pending launch's
        // listener and callback are left untouched.
        if (this.callback != null) {
            adReportCallback.onReportResult(
                    new AdError(
                            AdErrorCode.AD_REPORT_DIALOG_ACTIVITY_LAUNCHER_ALREADY_LAUNCHING,
                            null,
                            null,
                            null
                    )
            );
        } else {
            this.dismissListener = dismissListener;
            this.callback = adReportCallback;

            // Scheduled before the start attempt. The catch block removes it again if the start
            // throws.
            this.handler.postDelayed(this::onLaunchTimeout, TIMEOUT_MILLIS);

            try {
                Intent intent = new Intent(context, AdReportDialogActivity.class);
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("is_fullscreen", isFullscreen);
                startActivityWithBrandSafety(context, intent);
                // Disables the transition animation when launched from an Activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                adReportCallback.onReportResult(
                        new AdError(
                                AdErrorCode.AD_REPORT_DIALOG_ACTIVITY_LAUNCHER_START_ACTIVITY_FAILED,
                                null,
                                e,
                                null
                        )
                );
                // Cancels the pending timeout so that the start failure is not followed by a
                // second, timeout report. A null token removes every callback and message on this
                // handler.
                this.handler.removeCallbacksAndMessages(null);
                this.dismissListener = null;
                this.callback = null;
            }
        }
    }

    // Starts the activity through the SafeDK brand safety hook.
    public static void startActivityWithBrandSafety(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns before click detection or any start attempt.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.elvovia.ad");
        context.startActivity(intent);
    }

    private static final long TIMEOUT_MILLIS = 1000;
}
