/*
 * Suspending call that records a claim-reward failure carrying the given error, always tagged with
 * the offline network state.
 */
package io.tormera.sdk

class ClaimRewardErrorCoroutine (private val sdk: AnalyticsRepository, private val claimError: ClaimRewardError) {

    suspend operator fun invoke() {
        sdk.track(AnalyticEventMeta.ClaimRewardEvents.failed(claimError), networkState = NetworkState.OFFLINE)
    }
}
