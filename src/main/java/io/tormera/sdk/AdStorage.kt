package io.tormera.sdk

interface AdStorage : Dismissable {
    suspend fun insertReward(reward: Reward)

    suspend fun getAllAdRewards(): List<Reward>

    suspend fun getRewards(notClaimed: Boolean): List<Reward>

    suspend fun deleteReward(reward: Reward)
}
