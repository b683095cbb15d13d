package io.tormera.sdk

class RewardStateUpdater(
    private val stateSink: RewardViewModel,
    private val rewardsHolder: ClaimRewardActivityCommunication,
) : (NetworkMonitor.NetworkState) -> Unit {
    override fun invoke(networkState: NetworkMonitor.NetworkState) {
        stateSink.logger.d("network - isConnected = ${networkState.isConnected}")
        // Losing connectivity always maps to Idle, whatever rewards are held.
        stateSink.publishState(
            if (networkState.isConnected) {
                val rewards = rewardsHolder.rewards
                val imageLoader = rewardsHolder.imageLoader
                // first() throws on an empty list, so Ready needs at least one pending reward.
                // Store details come from the first reward only.
                val storeInfo = rewards.first().ad.targetApp

                RewardViewModel.RewardState.Ready(
                    pendingRewardCount = rewards.size,
                    storeName = storeInfo.storeName,
                    iconBitmap = storeInfo.iconUrl?.let { imageLoader.getAd(it).getOrNull() },
                )
            } else {
                RewardViewModel.RewardState.Idle
            }
        )
    }
}
