package io.tormera.sdk

import android.app.Activity

// Suspending action that claims the reward for the given activity and closeListener.
class AutoClaimAction(
    private val viewModel: RewardViewModel,
    private val activity: Activity,
    private val closeListener: Refreshable
) : suspend () -> Unit {
    /**
     * Holds the activity and closeListener so that claimReward can be run later wherever a suspend
     * function is expected.
     */
    override suspend fun invoke() {
        viewModel.claimReward(activity, closeListener)
    }
}
