package io.tormera.sdk

interface RewardRepository {
    suspend fun saveRewards(rewards: List<Advertising>)

    suspend fun saveEvent(reward: Reward)
}
