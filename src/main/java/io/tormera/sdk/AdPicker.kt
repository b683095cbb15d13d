/*
 * Picks the next ad to show from the provider's current list. Only ads whose type is nonzero and
 * whose asset is fetched get a video player, and only those can be picked. Among ads not yet
 * picked in the current round, the one with the highest cpi wins. The set of picked ids is loaded
 * from storage once and written back after every call; when every playable ad has been picked, the
 * set is cleared and a new round begins.
 */
package io.tormera.sdk

class AdPicker(
    private val storage: PreferencesStore,
    private val factory: RootPathHolder,
    private val repository: AdProviderSource,
    private val logger: Logger
) {
    companion object {
        private const val TAG = "AdPicker"
    }

    /**
     * Read once at construction; each selectAd changes this same object and saves it.
     */
    private val state = storage.getPickerUsage()

    suspend fun selectAd(): AdHolder? {
        val rewards = repository.getProvider().getCurrentAdvertisings()

        logger.d(TAG, rewards.joinToString { it.id })

        val suitable =
            rewards
                .map { ad ->
                    val asset = (ad.asset as? Advertising.AssetState.Fetched)?.assetPath
                    val player =
                        if (ad.type != 0 && asset != null) {
                            MediaVideoPlayer(
                                "${factory.rootPath}/$asset",
                                LogTag(ClassNameUtils.simpleNameOf(MediaVideoPlayer::class.java))
                            )
                        } else {
                            null
                        }

                    AdHolder(ad, player)
                }.filter { it.player != null }

        // Example: suitable ids A, B and C with A and B already picked leaves only C.
        val unselected = suitable.filter { !state.selected.contains(it.ad.id) }

        val pickFrom: List<AdHolder>
        if (unselected.isEmpty()) {
            // Every suitable ad was already picked once: start a new round.
            logger.d(TAG, "pick - all ads picked, resetting")
            pickFrom = suitable
            state.selected.clear()
        } else {
            pickFrom = unselected
        }

        // On a tie, maxByOrNull keeps the first ad in list order. On an empty list it returns
        // null, so the method returns null but still saves the state.
        val pick = pickFrom.maxByOrNull { it.ad.config.cpi }

        if (pick?.ad?.id != null) {
            logger.d(TAG, "pick - picked ${pick.ad.id}")
            state.selected.add(pick.ad.id)
        }
        storage.setPickerUsage(state)

        return pick
    }
}
