/*
 * Refreshes the stored rewards first, then notifies about the unclaimed ones.
 */
package io.tormera.sdk

class SyncLambda(
    private val rewardsManager: RewardsManager
) {
    internal suspend operator fun invoke() {
        rewardsManager.refreshRewards()
        rewardsManager.notifyUnclaimedRewards()
    }
}
