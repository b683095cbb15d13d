/*
 * Clears cached ad assets and icon images while sparing icons that are still in use. Both entry
 * points pass icon URLs to cleanImageCache. On each call, cleanImageCache reads the current ads
 * and the stored rewards, then deletes only the URLs that neither of them references.
 */
package io.tormera.sdk

class CacheCleanerImpl(
    private val assetCache: AssetRepository,
    private val imageCache: IconCache,
    private val adRepository: AdvertisingRepository,
    private val rewardRepository: RewardRepository,
    private val logger: Logger
) : CacheCleaner {

    override suspend fun cleanAdsCache(advertisings: List<Advertising>) {
        logger.d(advertisings.joinToString(transform = ItemIdSelector))
        assetCache.removeAssets(advertisings.map { it.id })
        val fetchedIcons = collectIconUrls(advertisings)
        cleanImageCache(fetchedIcons.distinct())
    }

    /**
     * For example, if the fetched icons are a, b and c, a stored reward uses a and a loaded ad
     * uses b, then only c is removed.
     */
    suspend fun cleanImageCache(fetchedIcons: List<String>) {
        val alreadyLoadedIcons = adRepository.getAdvertisings()
        val history = rewardRepository.getRewards(false)
        val loadedIcons = collectIconUrls(alreadyLoadedIcons)
        val claimedIcons = history.mapNotNull { it.advertising.targetApp.iconUrl }
        // Icons still referenced by stored rewards or loaded ads are kept
        val iconsForDeletion = fetchedIcons.filter { it !in claimedIcons }.filter { it !in loadedIcons }
        logger.d("cleanImageCache - iconsForDeletion = ${iconsForDeletion.joinToString()}")
        imageCache.removeImages(iconsForDeletion)
    }

    override suspend fun cleanClaimedRewardCache(reward: Reward) {
        logger.d("cleanClaimedRewardsCache - rewards = ${reward.id}")
        // A reward with no icon URL triggers no image cleanup.
        reward.advertising.targetApp.iconUrl?.let { cleanImageCache(listOf(it)) }
    }

    fun collectIconUrls(rewards: List<Advertising>) =
        rewards.mapNotNull { it.targetApp.iconUrl }

}
