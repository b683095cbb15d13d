package io.tormera.sdk

internal class SyncLambda(
    private val rewardsManager: RewardsManager
) {
    internal suspend operator fun invoke() {
        rewardsManager.storage.refresh()
        rewardsManager.syncRewards()
    }
}
