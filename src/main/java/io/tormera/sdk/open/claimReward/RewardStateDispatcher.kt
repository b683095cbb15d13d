/*
 * Starts the view model's delayed runner while the flag is true and cancels it otherwise; a null
 * runner is skipped.
 */
package io.tormera.sdk.open.claimReward

class RewardStateDispatcher(
    private val activity: ClaimRewardActivity,
    private val visibleState: androidx.compose.runtime.State<Boolean>,
) {
    fun dispatch() {
        with(activity.viewModel) {
            if (visibleState.value) delayedRunner?.start() else delayedRunner?.cancel()
        }
    }
}
