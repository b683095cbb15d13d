/*
 * Suspending contract for clearing cached data of given ads or of a claimed reward.
 */
package io.tormera.sdk

interface CacheCleaner {
    suspend fun cleanAdsCache(advertisings: List<Advertising>)

    suspend fun cleanClaimedRewardCache(reward: Reward)
}
