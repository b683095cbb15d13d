/*
 * Suspending reward storage that can filter by the claimed flag, set it, and be cleared.
 */
package io.tormera.sdk

interface RewardRepository : Clearable {
    suspend fun insertReward(reward: Reward)

    suspend fun getAllRewards(): List<Reward>

    suspend fun getRewards(claimed: Boolean): List<Reward>

    suspend fun markClaimed(reward: Reward)
}
