package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

data class BehaviourContext(
    val appSheetManager: AppSheetManager,
    val listener: ShowListener,
    val networkMonitor: NetworkMonitor,
    val rewardsManager: RewardsManager,
    val configProvider: ConfigProvider,
    val ad: Ad,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
)
