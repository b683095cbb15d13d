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
    private val adAssetCacheCleaner: HtmlWebViewClient,
    private val appSheet: AdPresenter,
    private val assetLoader: AdvertisingFetcher,
    private val logger: Logger2,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun refreshManifest(callback: () -> Unit) {
        val config = manifestStorage.getState()?.manifest

        if (config != null) {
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
            val error = when (ex) {
                is MalformedURLException ->
                    TormeraException(TormeraException.ErrorType.MALFORMED_URL, ex.message)

                is DownloadException ->
                    when (ex) {
                        is DownloadException.HttpStatusException ->
                            TormeraException(
                                TormeraException.ErrorType.UNACCEPTABLE_STATUS_CODE,
                                ex.errorMessage
                            )

                        is DownloadException.ConnectionException ->
                            TormeraException(
                                TormeraException.ErrorType.INTERNAL_NETWORK_ERROR,
                                ex.errorMessage
                            )

                        is DownloadException.InputDataException ->
                            TormeraException(
                                TormeraException.ErrorType.RESPONSE_SERIALIZATION,
                                ex.errorMessage
                            )
                    }

                else ->
                    TormeraException(
                        TormeraException.ErrorType.INTERNAL_NETWORK_ERROR,
                        ex.message
                    )
            }

            repository.adController().loadAd(
                (AnalyticEventMeta(
                    "manifest_fetch_failed",
                    hashMapOf(
                        "trigger" to trigger.value,
                        "reason" to error.type.displayName,
                        "detailed_reason" to error.message
                    )
                ))
            )

            throw error
        }

        repository.adController()
            .loadAd(AnalyticEventMeta("manifest_fetch_success", hashMapOf("trigger" to trigger.value)))
        return manifest
    }

    @Throws(TormeraException::class)
    suspend fun syncManifest(trigger: FetchTrigger) {
        val previousConfig = manifestStorage.getState()?.manifest
        val manifest = fetchManifest(trigger)
        storeManifest(previousConfig, manifest)
    }

    suspend fun storeManifest(previousConfig: ManifestDTO?, manifest: ManifestDTO) {
        val oldConfigIsInTestMode = previousConfig?.meta?.testModeEnabled ?: false
        val newConfigIsInTestMode = manifest.meta.testModeEnabled ?: false
        if (oldConfigIsInTestMode && !newConfigIsInTestMode) {
            // Switching from test mode to production mode: clear the ads cached so far.
            cleanAdCache()
        }

        manifestStorage.setListener(manifest)
        buildAdList(manifest)
    }

    suspend fun buildAdList(manifest: ManifestDTO) {
        val config = manifest.config.ad.config
        val cacheSize = manifest.config.cpi.cacheConfig.size

        val ads = manifest.ads
            ?.mapNotNull { toAdvertising(dto = it, config = config) }
            ?: listOf()

        val targetSize = cacheSize ?: ads.size
        val resultCount = if (ads.size < targetSize) ads.size else targetSize

        val adList = ads.subList(0, resultCount).toMutableList()
        logger.log(adList.joinToString { "${it.recordId}" })

        val unclaimedBefore = repository.f().getUnclaimedRewards()
        logger.log(unclaimedBefore.joinToString { "${it.recordId}" })

        repository.f().insertRewards(adList)

        appSheet.notifyAdsLoaded(adList)

        val adsWithAssets = assetLoader.fetchAdvertising(adList)
        repository.f().insertRewards(adsWithAssets)

        // Ads cached before that are no longer part of the manifest
        val outdated = unclaimedBefore.filterNot { adList.any { remote -> remote.recordId == it.recordId } }
        logger.log(outdated.joinToString { "${it.recordId}" })

        if (outdated.isNotEmpty()) {
            outdated.forEach { reward -> reward.isOutdated = true }
            repository.f().insertRewards(outdated)
        }
    }

    suspend fun deleteUnusedAssets() {
        val pending = repository.f().getPendingRewards()
        logger.log(pending.joinToString { "${it.recordId}: ${it.state}" })
        if (pending.isEmpty()) return

        repository.f().updateRewards(pending)

        adAssetCacheCleaner.cleanAssets(pending)
    }

    suspend fun cleanAdCache() {
        val activeUnclaimed = repository.f().getUnclaimedRewards()
        logger.log(activeUnclaimed.joinToString { "${it.recordId}: ${it.state}" })

        repository.commit()

        adAssetCacheCleaner.cleanAssets(activeUnclaimed)
    }

    private fun toAdvertising(dto: AdDto, config: ConfigDTO): Advertising? {
        val uri = dto.uri ?: return null
        val advertiser = uri.advertiserInfo() ?: return null

        val adConfig = dto.config ?: AdConfigDTO(platformMargin = 0.0, config = config)
        val usecDTO = adConfig.config

        return Advertising(
            recordId = dto.id,
            type = dto.type?.let { value ->
                AdType.values().firstOrNull { enum -> enum.value == value }
            },
            contentType = dto.contentType.orEmpty(),
            duration = dto.duration ?: 0,
            advertiser = advertiser,
            trackers = dto.tracker
                .let { trackerDTO ->
                    AdTargeting(
                        screenStartUrls = trackerDTO?.screenStartUrls ?: arrayListOf(),
                        screenFinishUrls = trackerDTO?.screenFinishUrls ?: arrayListOf(),
                        adIconShowUrls = trackerDTO?.adIconShowUrls ?: arrayListOf(),
                        adIconClickUrls = trackerDTO?.adIconClickUrls ?: arrayListOf(),
                        appClickUrls = trackerDTO?.appClickUrls ?: arrayListOf(),
                        engagedAppClickUrls = trackerDTO?.engagedAppClickUrls ?: arrayListOf(),
                        videoStartUrls = trackerDTO?.videoStartUrls ?: arrayListOf(),
                        videoEngagedUrls = trackerDTO?.videoEngagedUrls ?: arrayListOf(),
                        videoFinishUrls = trackerDTO?.videoFinishUrls ?: arrayListOf(),
                        playClickUrls = trackerDTO?.playClickUrls ?: arrayListOf()
                    )
                },
            config = AdMetrics(
                platformMargin = adConfig.platformMargin,
                skipConfig = if (usecDTO?.skipEnabled == true)
                    AdMetrics.SizeInfo(usecDTO.skipCountdown ?: 0, usecDTO.skipDelay ?: 0)
                else null,
                clickOptions = AdMetrics.ClickOptions(
                    usecDTO?.promptPlayback ?: false,
                    usecDTO?.promptDismiss ?: false
                ),
                audioMuted = usecDTO?.audioMuted ?: false
            ),
            auction = dto.auction
                .let { auction ->
                    AdDuration(
                        bidPrice = auction?.bidCpi ?: 0.0,
                        bidCreatedTS = auction?.bidCpm ?: 0,
                        platform = auction?.platform.orEmpty()
                    )
                },
            targetApp = dto.targetApp.let { app ->
                TargetApp(app!!.storeId, app.storeName.orEmpty(), app.iconUrl)
            },
            campaignId = dto.campaignId,
            isOutdated = false,
            state = Advertising.State.Idle
        )
    }

    private fun AdUri.advertiserInfo(): AdvertiserInfo? {
        return (primaryUri ?: secondaryUri ?: fallbackUri)?.let { source ->
            AdvertiserInfo(primaryUri ?: source, secondaryUri ?: source, fallbackUri ?: source)
        }
    }
}
