package io.tormera.sdk

import android.app.Activity

class ClaimRewardCoroutine2(
    private val claimer: ClaimRewardController,
    private val ad: Reward,
    private val activity: Activity,
    private val callback: ClaimRewardCallback
) {

    fun run() {
        claimer.logger.debug("claimReward - launch - ${ad.rewardId}")
        claimer.communication.appSheet.show(ad, activity, callback)
    }
}
