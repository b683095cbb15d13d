/*
 * One tick of TaxVideoActivity's timer: while timerActive is set, it counts unpaused ticks and
 * reschedules itself until validCount reaches TaxUtils.getValidNumber(adData), then calls
 * onValidCountReached and stops.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;

public class VideoTickTask implements Runnable {
    public final TaxVideoActivity activity;

    public VideoTickTask(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timerActive) {
            // Paused ticks keep the chain alive without counting; with a valid number of 3, the
            // third unpaused tick fires.
            if (!activity.tickPaused) {
                activity.validCount++;
                LogUtil.v("TaxVideoActivity", "valid number  = " + TaxUtils.getValidNumber(activity.adData));
                if (activity.validCount >= TaxUtils.getValidNumber(activity.adData)) {
                    activity.onValidCountReached();
                } else {
                    TaxVideoActivity.scheduleTick(activity);
                }
            }else {
                TaxVideoActivity.scheduleTick(activity);
            }
        }
    }
}
