/*
 * Stores advertisings in a ListStore as StorableAdvertising rows and rebuilds Advertising objects
 * from those rows when reading. getAdvertisings is the only read path. getCurrentAdvertisings and
 * getOutdatedAdvertisings split its result by isOutdated, so each of them does a full fetch and
 * conversion. clear starts the wipe in the background on the IO dispatcher and returns at once.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableAdvertising
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DefaultAdvertisingRepository(
    private val database: ListStore<StorableAdvertising>,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : AdvertisingRepository {

    /**
     * Each advertising is converted with toStorable and the array is spread into the vararg
     * insertAll; an empty list passes an empty array.
     */
    override suspend fun saveAdvertisings(advertisings: List<Advertising>) {
        val adsToSave = advertisings.map {
            it.toStorable()
        }.toTypedArray()
        database.insertAll(*adsToSave)
    }

    /**
     * Mirrors saveAdvertisings, converting to the storable form before the vararg deleteAll.
     */
    override suspend fun deleteAdvertisings(advertisings: List<Advertising>) {
        val adsToDelete = advertisings.map {
            it.toStorable()
        }.toTypedArray()
        database.deleteAll(*adsToDelete)
    }

    override suspend fun getAdvertisings(): List<Advertising> {
        return database.fetchAll().mapNotNull {
            // A row missing any nested part is skipped instead of failing the whole read, so a
            // broken row just disappears from every result.
            if (it.source == null || it.tracker == null || it.config == null || it.auction == null || it.targetApp == null || it.asset == null) {
                null
            } else {
                // A null storeName becomes an empty string. For the asset, isMissing wins over any
                // stored path, and a null path also gives EmptyDestination, so Fetched only
                // results when the asset is not missing and has a path.
                Advertising(
                    id = it.id,
                    type = AdvertisingType.from(it.type),
                    contentType = it.contentType,
                    duration = it.duration,
                    source = AdvertisingSource(
                        high = it.source.high,
                        medium = it.source.medium,
                        low = it.source.low
                    ),
                    tracker = AdvertisingTracker(
                        impression = it.tracker.impression.toList(),
                        rewardClick = it.tracker.rewardClick.toList(),
                        rewardImpression = it.tracker.rewardImpression.toList(),
                        skip = it.tracker.skip.toList(),
                        adReward = it.tracker.adReward.toList(),
                        videoStart = it.tracker.videoStart.toList(),
                        video1stQuartile = it.tracker.video1stQuartile.toList(),
                        videoMidpoint = it.tracker.videoMidpoint.toList(),
                        video3rdQuartile = it.tracker.video3rdQuartile.toList(),
                        videoEnd = it.tracker.videoEnd.toList()
                    ),
                    config = AdvertisingConfig(
                        cpi = it.config.cpi,
                        skip = it.config.skip?.let { skip ->
                            AdvertisingConfig.Skip(
                                countdown = skip.countdown,
                                delay = skip.delay
                            )
                        },
                        prompt = it.config.prompt?.let { prompt ->
                            AdvertisingConfig.Prompt(
                                playback = prompt.playback,
                                dismiss = prompt.dismiss
                            )
                        },
                        audioMuted = it.config.audioMuted
                    ),
                    auction = AdvertisingAuction(
                        bidCpi = it.auction.bidCpi,
                        bidCpm = it.auction.bidCpm,
                        platform = it.auction.platform
                    ),
                    targetApp = TargetApp(
                        storeId = it.targetApp.storeId,
                        storeName = it.targetApp.storeName ?: "",
                        iconUrl = it.targetApp.iconUrl
                    ),
                    campaignId = it.campaignId,
                    isOutdated = it.isOutdated,
                    asset = if (it.asset.isMissing) Advertising.AssetState.EmptyDestination else it.asset.assetPath?.let { asset ->
                        Advertising.AssetState.Fetched(asset) } ?: Advertising.AssetState.EmptyDestination
                )
            }
        }
    }

    /**
     * Filters in memory after a full fetch, not in the store.
     */
    override suspend fun getCurrentAdvertisings(): List<Advertising> {
        return getAdvertisings().filter { !it.isOutdated }
    }

    override suspend fun getOutdatedAdvertisings(): List<Advertising> {
        return getAdvertisings().filter { it.isOutdated }
    }

    /**
     * Not suspending: the deletion runs in a new scope, so a fetch made right after clear returns
     * may still see the old rows, and the caller cannot await or observe a failure.
     */
    override fun clear() {
        CoroutineScope(ioDispatcher).launch {
            database.clear()
        }
    }
}
