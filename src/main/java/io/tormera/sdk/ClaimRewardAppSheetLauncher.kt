/*
 * Logs the reward id, then shows that reward on the view model's app sheet for the given activity;
 * open and failure results go to the callback.
 */
package io.tormera.sdk

import android.app.Activity

class ClaimRewardAppSheetLauncher(
    private val claimer: RewardViewModel,
    private val ad: Reward,
    private val activity: Activity,
    private val callback: AppSheetListener
) {

    fun run() {
        claimer.logger.debug("claimReward - launch - ${ad.id}")
        claimer.communication.appSheet.show(ad, activity, callback)
    }
}
