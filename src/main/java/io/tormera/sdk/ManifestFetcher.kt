/*
 * Fetches or reloads an ad manifest, stores it, and turns its ad entries into stored Advertising
 * records whose assets are then fetched. refreshManifest reuses a stored manifest when there is
 * one; otherwise it, like syncManifest, fetches a new one and passes it through storeManifest.
 * Every path ends in buildAdList, which saves the capped ad list, tells the presenter, saves the
 * asset-loaded list and flags previously stored ads missing from the new list as outdated.
 * deleteUnusedAssets removes those flagged records and their cached files on a later refresh.
 * Fetch failures become a TormeraException, are reported to analytics and are rethrown.
 */
package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.MalformedURLException

class ManifestFetcher(
    private val context: Context,
    private val service: ManifestService,
    private val repository: StorageSession,
    private val manifestStorage: ConfigProvider,
    private val adAssetCacheCleaner: CacheCleaner,
    private val appSheet: AdPresenter,
    private val assetLoader: AdvertisingFetcher,
    val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * With a stored manifest, the callback is launched in a new scope on ioDispatcher after
     * buildAdList finishes, so this method can return before the callback runs. Without one, the
     * callback runs inline after storing, and a fetch failure propagates before the callback is
     * reached.
     */
    suspend fun refreshManifest(callback: () -> Unit) {
        val config = manifestStorage.getState()?.manifest

        if (config != null) {
            // Cleanup runs before buildAdList, so only ads flagged by an earlier build are deleted
            // here; ads flagged in this call stay until the next refresh.
            deleteUnusedAssets()
            buildAdList(config)

            CoroutineScope(ioDispatcher).launch {
                callback()
            }
        } else {
            val manifest =
                fetchManifest(FetchTrigger.SYNCHRONOUS_INITIALISATION)
            storeManifest(null, manifest)
            callback()
        }
    }

    @Throws(TormeraException::class)
    suspend fun fetchManifest(trigger: FetchTrigger): ManifestDTO {
        val manifest = try {
            service.fetchManifest(context)
        } catch (ex: Exception) {
            // The inner when is an expression with no else branch, so it compiles only because
            // every DownloadException subtype is listed; any other exception type maps to
            // INTERNAL_NETWORK_ERROR.
            val error = when (ex) {
                is MalformedURLException ->
                    TormeraException(TormeraException.ErrorType.MALFORMED_URL, ex.message)

                is DownloadException ->
                    when (ex) {
                        is DownloadException.HttpStatusException ->
                            TormeraException(
                                TormeraException.ErrorType.UNACCEPTABLE_STATUS_CODE,
                                ex.message
                            )

                        is DownloadException.ConnectionException ->
                            TormeraException(
                                TormeraException.ErrorType.INTERNAL_NETWORK_ERROR,
                                ex.message
                            )

                        is DownloadException.InputDataException ->
                            TormeraException(
                                TormeraException.ErrorType.RESPONSE_SERIALIZATION,
                                ex.message
                            )
                    }

                else ->
                    TormeraException(
                        TormeraException.ErrorType.INTERNAL_NETWORK_ERROR,
                        ex.message
                    )
            }

            // The failure event records the trigger, the error type's display name and the
            // message, sent as an empty string when the message is null.
            repository.analytics.track(
                (AnalyticEventMeta(
                    "manifest_fetch_failed",
                    hashMapOf(
                        "trigger" to trigger.value,
                        "reason" to error.type.displayName,
                        "detailed_reason" to error.message.orEmpty()
                    )
                ))
            )

            throw error
        }

        repository.analytics
            .track(AnalyticEventMeta("manifest_fetch_success", hashMapOf("trigger" to trigger.value)))
        return manifest
    }

    @Throws(TormeraException::class)
    suspend fun syncManifest(trigger: FetchTrigger) {
        // The old manifest is read before fetching so storeManifest can compare test-mode flags;
        // with none stored, previousConfig is null and the cache is never cleared.
        val previousConfig = manifestStorage.getState()?.manifest
        val manifest = fetchManifest(trigger)
        storeManifest(previousConfig, manifest)
    }

    suspend fun storeManifest(previousConfig: ManifestDTO?, manifest: ManifestDTO) {
        // A null flag counts as false: old true with new null clears the cache, while old null
        // with new true does not.
        val oldConfigIsInTestMode = previousConfig?.meta?.testModeEnabled ?: false
        val newConfigIsInTestMode = manifest.meta.testModeEnabled ?: false
        if (oldConfigIsInTestMode && !newConfigIsInTestMode) {
            // Switching from test mode to production mode: clear the ads cached so far.
            cleanAdCache()
        }

        // The cache is cleared before the new manifest is saved, so the new ad list is built on an
        // emptied store.
        manifestStorage.saveManifest(manifest)
        buildAdList(manifest)
    }

    suspend fun buildAdList(manifest: ManifestDTO) {
        val config = manifest.config.ads.global
        // A null cap means the list is not trimmed.
        val cacheSize = manifest.config.cache.global?.maxUnitsCount()

        // Entries that toAdvertising rejects are dropped before capping, so the cap counts only
        // valid ads.
        val ads = manifest.ads
            ?.mapNotNull { toAdvertising(dto = it, config = config) }
            ?: listOf()

        val targetSize = cacheSize ?: ads.size
        // The count is the smaller of the list size and the cap: 5 ads with a cap of 3 keep 3,
        // with a cap of 8 keep 5, with no cap keep 5.
        val resultCount = if (ads.size < targetSize) ads.size else targetSize

        val adList = ads.subList(0, resultCount).toMutableList()
        logger.log(adList.joinToString { "${it.id}" })

        // This snapshot is taken before the new list is saved, so it holds what earlier builds
        // stored.
        val unclaimedBefore = repository.getAdvertising().getAdvertisings()
        logger.log(unclaimedBefore.joinToString { "${it.id}" })

        // The list is saved and shown to the presenter before assets are fetched, then saved again
        // with the asset results.
        repository.getAdvertising().saveAdvertisings(adList)

        appSheet.notifyAdsLoaded(adList)

        val adsWithAssets = assetLoader.fetchAdvertising(adList)
        repository.getAdvertising().saveAdvertisings(adsWithAssets)

        // Ads cached before that are no longer part of the manifest
        val outdated = unclaimedBefore.filterNot { adList.any { remote -> remote.id == it.id } }
        logger.log(outdated.joinToString { "${it.id}" })

        // Matching is by id: stored ids 1, 2, 3 and a new list of 2, 4 flag 1 and 3, which are
        // re-saved with isOutdated set.
        if (outdated.isNotEmpty()) {
            outdated.forEach { reward -> reward.isOutdated = true }
            repository.getAdvertising().saveAdvertisings(outdated)
        }
    }

    suspend fun deleteUnusedAssets() {
        val pending = repository.getAdvertising().getOutdatedAdvertisings()
        logger.log(pending.joinToString { "${it.id}: ${it.asset}" })
        if (pending.isEmpty()) return

        repository.getAdvertising().deleteAdvertisings(pending)

        adAssetCacheCleaner.cleanAdsCache(pending)
    }

    /**
     * Active ads are read before clearAll so their cached assets can still be handed to the
     * cleaner once the repository is empty.
     */
    suspend fun cleanAdCache() {
        val activeUnclaimed = repository.getAdvertising().getAdvertisings()
        logger.log(activeUnclaimed.joinToString { "${it.id}: ${it.asset}" })

        repository.clearAll()

        adAssetCacheCleaner.cleanAdsCache(activeUnclaimed)
    }

    /**
     * Returns null, dropping the ad, when it has no uri, no URL at any quality, or no targetApp. A
     * missing per-ad config falls back to cpi 0.0 with the global config; skip settings exist only
     * when skipEnabled is true, with countdown and delay defaulting to 0, and missing tracker
     * lists become empty lists.
     */
    private fun toAdvertising(dto: AdDTO, config: AdConfigDTO.ConfigDTO?): Advertising? {
        val uri = dto.uri ?: return null
        val advertiser = uri.advertiserInfo() ?: return null

        val adConfig = dto.config ?: AdConfigDTO(cpi = 0.0, config = config)
        val usecDTO = adConfig.config

        return Advertising(
            id = dto.id,
            type = AdvertisingType.from(dto.type),
            contentType = dto.contentType.orEmpty(),
            duration = dto.duration ?: 0,
            source = advertiser,
            tracker = dto.tracker
                .let { trackerDTO ->
                    AdvertisingTracker(
                        impression = trackerDTO?.impression ?: arrayListOf(),
                        rewardClick = trackerDTO?.rewardClick ?: arrayListOf(),
                        rewardImpression = trackerDTO?.rewardImpression ?: arrayListOf(),
                        skip = trackerDTO?.skip ?: arrayListOf(),
                        adReward = trackerDTO?.adReward ?: arrayListOf(),
                        videoStart = trackerDTO?.videoStart ?: arrayListOf(),
                        video1stQuartile = trackerDTO?.video1stQuartile ?: arrayListOf(),
                        videoMidpoint = trackerDTO?.videoMidpoint ?: arrayListOf(),
                        video3rdQuartile = trackerDTO?.video3rdQuartile ?: arrayListOf(),
                        videoEnd = trackerDTO?.videoEnd ?: arrayListOf()
                    )
                },
            config = AdvertisingConfig(
                cpi = adConfig.cpi,
                skip = if (usecDTO?.skipEnabled == true)
                    AdvertisingConfig.Skip(usecDTO.skipCountdown ?: 0, usecDTO.skipDelay ?: 0)
                else null,
                prompt = AdvertisingConfig.Prompt(
                    usecDTO?.promptPlayback ?: false,
                    usecDTO?.promptDismiss ?: false
                ),
                audioMuted = usecDTO?.audioMuted ?: false
            ),
            auction = dto.auction
                .let { auction ->
                    AdvertisingAuction(
                        bidCpi = auction?.bidCpi ?: 0.0,
                        bidCpm = auction?.bidCpm ?: 0,
                        platform = auction?.platform.orEmpty()
                    )
                },
            targetApp = dto.targetApp?.let { app ->
                TargetApp(app.storeId, app.storeName.orEmpty(), app.iconUrl)
            } ?: return null,
            campaignId = dto.campaignId,
            isOutdated = false,
            asset = Advertising.AssetState.EmptyDestination
        )
    }

    /**
     * The first of high, medium and low that is present fills any missing slot: with only a medium
     * URL, all three slots get that URL; with none, the result is null.
     */
    private fun UrlsDTO.advertiserInfo(): AdvertisingSource? {
        return (getHigh() ?: getMed() ?: getLow())?.let { source ->
            AdvertisingSource(getHigh() ?: source, getMed() ?: source, getLow() ?: source)
        }
    }
}
