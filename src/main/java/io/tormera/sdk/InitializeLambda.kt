package io.tormera.sdk

import android.app.Activity

// Suspending action that claims the reward for the given activity and config.
class InitializeLambda(
    private val initializer: RewardViewModel,
    private val activity: Activity,
    private val config: Refreshable
) : suspend () -> Unit {
    /**
     * Holds the activity and config so that claimReward can be run later wherever a suspend
     * function is expected.
     */
    override suspend fun invoke() {
        initializer.claimReward(activity, config)
    }
}
