package io.tormera.sdk

class CacheCleanerImpl(
    private val assetCache: AssetRepository,
    private val imageCache: IconCache,
    private val adRepository: RewardStorage,
    private val rewardRepository: AdStorage,
    private val logger: Logger
) : RewardRepository {

    override suspend fun saveRewards(rewards: List<Advertising>) {
        logger.d(rewards.joinToString(transform = ItemIdSelector))
        assetCache.removeAssets(rewards.map { it.id })
        val fetchedIcons = collectIconUrls(rewards)
        cleanImageCache(fetchedIcons.distinct())
    }

    suspend fun cleanImageCache(fetchedIcons: List<String>) {
        val alreadyLoadedIcons = adRepository.getUnclaimedRewards()
        val history = rewardRepository.getRewards(false)
        val loadedIcons = collectIconUrls(alreadyLoadedIcons)
        val claimedIcons = history.mapNotNull { it.advertising.targetApp.iconUrl }
        // Icons still referenced by stored rewards or loaded ads are kept
        val iconsForDeletion = fetchedIcons.filter { it !in claimedIcons }.filter { it !in loadedIcons }
        logger.d("cleanImageCache - iconsForDeletion = ${iconsForDeletion.joinToString()}")
        imageCache.removeImages(iconsForDeletion)
    }

    override suspend fun saveEvent(reward: Reward) {
        logger.d("cleanClaimedRewardsCache - rewards = ${reward.id}")
        reward.advertising.targetApp.iconUrl?.let { cleanImageCache(listOf(it)) }
    }

    fun collectIconUrls(rewards: List<Advertising>) =
        rewards.mapNotNull { it.targetApp.iconUrl }

}
