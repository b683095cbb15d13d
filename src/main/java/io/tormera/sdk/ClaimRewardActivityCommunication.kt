/*
 * Bundles services, the rewards list, a claim listener, a closed callback and an id into one value
 * object passed as a unit.
 */
package io.tormera.sdk

data class ClaimRewardActivityCommunication(
    val networkMonitor: NetworkMonitor,
    val configProvider: ConfigProvider,
    val appSheet: AdPresenter,
    val repository: StorageSession,
    val rewardsManager: RewardsManager,
    val rewards: List<Reward>,
    val listener: ClaimRewardsListener,
    val imageLoader: ImageFetcher,
    val closed: () -> Unit,
    val id: String
)
