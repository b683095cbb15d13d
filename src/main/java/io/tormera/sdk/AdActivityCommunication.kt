/*
 * Bundles one ad to be shown with the listener, storage session, controllers, monitors and loaders
 * its screen needs, plus a string id.
 */
package io.tormera.sdk

data class AdActivityCommunication(
    val ad: ShowableAd,
    val listener: ShowListener,
    val repository: StorageSession,
    val appSheetManager: AdController,
    val networkMonitor: NetworkMonitor,
    val configProvider: ConfigProvider,
    val rewardsManager: RewardsManager,
    val imageLoader: ImageFetcher,
    val id: String,
)
