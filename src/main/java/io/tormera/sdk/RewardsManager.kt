/*
 * Keeps an in-memory copy of the stored rewards and tells the app sheet which of them are
 * unclaimed. Every change goes through refreshAndNotify: adding, claiming or regaining the network
 * reloads the list from the repository and then passes the unclaimed subset on. The mutex guards
 * writes to the list and snapshot reads of it.
 */
package io.tormera.sdk

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RewardsManager(
    monitor: NetworkMonitor,
    private val repository: RewardRepository,
    private val adAssetCacheCleaner: CacheCleaner,
    private val appSheet: Closeable,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    private val mutex = Mutex()
    var rewards: List<Reward> = emptyList()
        private set

    // Refreshes the rewards whenever the network comes back
    private val networkListener = monitor.register { state ->
        logger.d("network - isConnected = ${state.connected}")
        if (state.connected) {
            // Each reconnection launches its own refresh in a new scope on ioDispatcher.
            CoroutineScope(ioDispatcher).launch {
                refreshAndNotify()
            }
        }
    }

    init {
        monitor.register()
    }

    suspend fun addReward(ad: ShowableAd): Reward = Reward(
        ad = ad,
        claimed = false,
        timestamp = Date().time,
    ).also {
        // The reward is stored before the reload, so the refreshed list contains it.
        repository.insertReward(it)
        refreshAndNotify()
    }

    suspend fun getRewards(): List<Reward> = mutex.withLock { rewards.toList() }

    /** The unclaimed rewards as last loaded. */
    fun getUnclaimedRewards(): List<Reward> = rewards.filter { !it.claimed }

    suspend fun refreshRewards(): Boolean {
        val updated = repository.getAllRewards()
        // Replaces the whole list under the lock, so a reader sees either the old list or the new
        // one.
        mutex.withLock { rewards = updated }
        return true
    }

    suspend fun refreshAndNotify() {
        if (!refreshRewards()) return
        notifyUnclaimedRewards()
    }

    suspend fun claimReward(reward: Reward) {
        logger.d("claim - reward = ${reward.id}")
        // Marks the reward claimed before the refresh, so the sheet stops listing it.
        repository.markClaimed(reward)
        adAssetCacheCleaner.cleanClaimedRewardCache(reward)
        refreshAndNotify()
    }

    suspend fun notifyUnclaimedRewards() {
        // Copies the list under the lock, then filters and notifies outside it.
        val unclaimedRewards = mutex.withLock {
            rewards.toList()
        }.filter { !it.claimed }
        appSheet.notifyUnclaimedRewards(unclaimedRewards)
    }
}
