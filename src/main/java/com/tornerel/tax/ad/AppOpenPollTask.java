/*
 * One tick of a repeating validity poll for an app-open ad screen. While the check runs and isn't
 * paused, it counts the tick and then either fires the activity's reached callback or reschedules
 * itself. A paused check only reschedules.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.AppOpenAdActivity;

public class AppOpenPollTask implements Runnable {
    public final AppOpenAdActivity activity;

    public AppOpenPollTask(AppOpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once isValidCheckRunning is false, nothing is counted or rescheduled, so the chain of
        // ticks ends here.
        if (activity.isValidCheckRunning) {
            if (!activity.isValidCheckPaused) {
                activity.validCount++;
                LogUtil.v("AppOpenAdActivity", "valid number  = " + TaxUtils.getValidNumber(activity.adData));
                if (activity.validCount >= TaxUtils.getValidNumber(activity.adData)) {
                    activity.onValidCountReached();
                } else {
                  AppOpenAdActivity.scheduleValidCheck(activity);
                }
            } else {
                AppOpenAdActivity.scheduleValidCheck(activity);
            }
        }
    }
}
