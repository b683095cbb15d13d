package io.tormera.sdk

class ClaimRewardCoroutine (private val sdk: AdController2, private val claimError: ClaimRewardError, private val claimer: AdStorage) {

    suspend operator fun invoke() {
        sdk.loadAd(AnalyticEventMeta.ClaimRewardEvents.failed(claimError), networkState = NetworkState.OFFLINE)
        val it = claimer.getRewards(false).first()
        claimer.deleteReward(it)
    }
}
