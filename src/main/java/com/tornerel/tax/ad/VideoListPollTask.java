/*
 * One tick of the video list screen's validity poll, using the same logic as the app-open poll.
 * While the check runs it counts each unpaused tick. It calls onValidCountReached once the count
 * reaches TaxUtils.getValidNumber, and otherwise reschedules itself.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoListActivity;

public class VideoListPollTask implements Runnable {
    public final TaxVideoListActivity activity;

    public VideoListPollTask(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clearing isValidCheckRunning ends the poll, because this is the only place a tick is
        // rescheduled.
        if (activity.isValidCheckRunning) {
            if (!activity.isValidCheckPaused) {
                activity.validCount++;
                LogUtil.v("TaxVideoListActivity", "valid number  = " + TaxUtils.getValidNumber(activity.adData));
                if (activity.validCount >= TaxUtils.getValidNumber(activity.adData)) {
                    activity.onValidCountReached();
                } else {
                    TaxVideoListActivity.scheduleValidCheck(activity);
                }
            } else {
                TaxVideoListActivity.scheduleValidCheck(activity);
            }
        }
    }

}
