/*
 * Turns network state changes into reward UI state. When the device is connected, it pushes Ready
 * with the reward count, the target app's store name and a cached icon. When it is offline, it
 * pushes Idle.
 */
package io.tormera.sdk

class RewardStateUpdater(
    private val stateSink: RewardViewModel,
    private val rewardsHolder: ClaimRewardActivityCommunication,
) : (NetworkMonitor.ConnectionState) -> Unit {
    override fun invoke(networkState: NetworkMonitor.ConnectionState) {
        stateSink.logger.d("network - isConnected = ${networkState.connected}")
        stateSink.updateState(
            if (networkState.connected) {
                val rewards = rewardsHolder.rewards
                val imageLoader = rewardsHolder.imageLoader
                // The store info comes from the first reward, so an empty rewards list would throw
                // here while connected.
                val storeInfo = rewards.first().advertising.targetApp

                // The image stays null when there is no icon URL, the cached load failed, or the
                // result is not an ImageBitmap.
                RewardViewModel.RewardState.Ready(
                    rewardCount = rewards.size,
                    currentAppName = storeInfo.storeName,
                    image = storeInfo.iconUrl?.let { imageLoader.getCachedImage(it).result.getOrNull() as? androidx.compose.ui.graphics.ImageBitmap },
                )
            } else {
                RewardViewModel.RewardState.Idle
            }
        )
    }
}
