/*
 * Sends the impression for one of the two videos on a video list screen. Mode 0 uses the first
 * ad's events and mode 1 the second's, and only for the vast format. Any other mode or format does
 * nothing.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.ui.TaxVideoListActivity;

public class VideoListEventTask implements Runnable {
    public final TaxVideoListActivity activity;
    public final int mode;

    public VideoListEventTask(TaxVideoListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            if ("vast".equalsIgnoreCase(activity.adFormat)) {
                AdHelper.trackImpression(activity.firstAdEvents, activity.adEventListener, false);
            }
        } else if (mode == 1) {
            if ("vast".equalsIgnoreCase(activity.adFormat)) {
                AdHelper.trackImpression(activity.secondAdEvents, activity.adEventListener, false);
            }
        }
    }

}
