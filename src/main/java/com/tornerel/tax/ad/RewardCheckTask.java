/*
 * Runs one reward-check tick against the activity's shared flags and counter, rescheduling itself
 * through scheduleRewardCheck until the count reaches the limit taken from the ad URL, and then
 * calls onRewardCheckFinished.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TornerelH5Activity;

/**
 * Repeats the reward check until the activity stops it or the allowed number of checks is reached.
 */
public class RewardCheckTask implements Runnable {
    public final TornerelH5Activity activity;

    public RewardCheckTask(TornerelH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When rewardCheckEnabled is false the task just returns, and since nothing reschedules
        // it, the chain of checks ends there.
        if (activity.rewardCheckEnabled) {
            // check again later without counting this attempt
            if (activity.rewardRequesting) {
                TornerelH5Activity.scheduleRewardCheck(activity);
            } else {
                activity.rewardCheckCount++;
                LogUtil.v("TaurusxH5Activity", "valid number  = " + UrlUtil.getValidCheckCount(activity.adUrl));
                // Example: with a limit of 3, the first and second counted ticks reschedule and
                // the third finishes; a limit of 0 or less finishes on the first counted tick.
                if (activity.rewardCheckCount >= UrlUtil.getValidCheckCount(activity.adUrl)) {
                    activity.onRewardCheckFinished();
                } else {
                    TornerelH5Activity.scheduleRewardCheck(activity);
                }
            }
        }
    }
}
