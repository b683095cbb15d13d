package io.tormera.sdk

interface RewardStorage : Dismissable {
    suspend fun insertRewards(rewards: List<Advertising>)

    suspend fun updateRewards(rewards: List<Advertising>)

    suspend fun getUnclaimedRewards(): List<Advertising>

    suspend fun getClaimedRewards(): List<Advertising>

    suspend fun getPendingRewards(): List<Advertising>
}
