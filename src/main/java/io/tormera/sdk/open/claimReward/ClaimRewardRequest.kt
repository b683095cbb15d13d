/*
 * Suspending call that passes the activity in both argument positions to the view model's reward
 * claim.
 */
package io.tormera.sdk.open.claimReward

class ClaimRewardRequest(private val activity: ClaimRewardActivity) {
    suspend fun request() {
        activity.viewModel.claimReward(activity, activity)
    }
}
