/*
 * Reads stored rewards as domain Reward objects and writes rewards back through a ListStore. Reads
 * fetch every row and filter in memory.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DefaultRewardRepository(
    private val database: ListStore<StorableReward>,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : RewardRepository {

    override suspend fun getRewards(claimed: Boolean): List<Reward> {
        // AdType.valueOf throws if a stored adType string matches no enum constant.
        return database.fetchAll().filter { it.claimed == claimed }
            .map {
                Reward(
                    it.id,
                    AdType.valueOf(it.adType),
                    it.claimed,
                    it.timestamp,
                    it.advertising,
                )
            }
    }

    override suspend fun getAllRewards(): List<Reward> {
        return database.fetchAll().map {
            Reward(
                it.id,
                AdType.valueOf(it.adType),
                it.claimed,
                it.timestamp,
                it.advertising,
            )
        }
    }

    override fun clear() {
        // Returns before the clear finishes; the new scope is not tied to the caller's lifetime.
        CoroutineScope(dispatcher).launch {
            database.clear()
        }
    }

    override suspend fun markClaimed(reward: Reward) {
        // The caller's object is changed before the write, so it reads as claimed even if the
        // insert then fails.
        reward.claimed = true
        insertReward(reward)
    }

    override suspend fun insertReward(reward: Reward) {
        database.insertAll(
            reward.toStorable()
        )
    }

}
