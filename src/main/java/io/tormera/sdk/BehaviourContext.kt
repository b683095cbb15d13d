/*
 * Groups into one value the ad, its show listener, the managers and providers it needs, and
 * separate main and IO dispatchers for coroutine work.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

data class BehaviourContext(
    val appSheetManager: AdController,
    val listener: ShowListener,
    val networkMonitor: NetworkMonitor,
    val rewardsManager: RewardsManager,
    val configProvider: ConfigProvider,
    val ad: ShowableAd,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
)
