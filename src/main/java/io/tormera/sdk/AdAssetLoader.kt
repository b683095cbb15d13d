/*
 * Builds the final list of ads by fetching one asset per ad and attaching its outcome to a rebuilt
 * copy of that ad. fetchAdvertising logs the ids, starts icon downloads, and turns each ad into an
 * AdAsset made from its id, outdated flag and high-quality source. fetchAssets then loads these
 * one at a time, in list order. Each ad is then matched to its result by id. No state is shared
 * between calls, and an empty input list gives an empty output.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class AdAssetLoader(
    private val assetLoader: ResponseFetcher,
    private val imageLoader: ImageFetcher,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : AdvertisingFetcher {
    override suspend fun fetchAdvertising(ads: List<Advertising>): List<Advertising> {
        val adsJoinedString = ads.joinToString(separator = ",") { it.id }
        logger.d(this) { "ads for fetching: $adsJoinedString" }
        val images = ads.mapNotNull { it.targetApp.iconUrl }
        val imagesJoinedString = images.joinToString(", ")
        logger.d(this) { "fetching images: $imagesJoinedString" }
        // Image downloads are started in the background and not awaited
        images.map { img -> CoroutineScope(dispatcher).async { imageLoader.fetchImage(img) } }
        // The ad order is kept here, so results come back in the same order as the ads.
        val adsIdAndUrl = ads.map { AdAsset(it.id, it.isOutdated, it.source.high) }
        val results = fetchAssets(adsIdAndUrl, emptyList())
        return ads.map {
            // first throws NoSuchElementException when no result has this id. If ids repeat, every
            // ad with that id gets the first matching result.
            val result = results.first { r -> r.id == it.id }
            // On success the loaded value is cast to String, so any other type throws
            // ClassCastException. A failed Result always holds an exception, so the !! below
            // cannot hit null.
            val asset = if (result.state.isSuccess) Advertising.AssetState.Fetched(result.state.getOrThrow() as String)
            else Advertising.AssetState.Failed(result.state.exceptionOrNull()!!)
            Advertising(it.id, it.type, it.contentType, it.duration,
                it.source, it.tracker, it.config, it.auction, it.targetApp,
                it.campaignId, it.isOutdated,
                asset)
        }
    }

    /**
     * Recurses once per asset: each step takes the head off a copy of the list, waits for its
     * response and adds it to a copy of the results. The caller's lists are never changed.
     */
    private tailrec suspend fun fetchAssets(
        assets: List<AdAsset>,
        results: List<AdLoadResult>,
    ): List<AdLoadResult> {
        assets.joinToString {  it.id }.let {
            logger.d(this) { "assets: $it" }
        }
        results.joinToString {  it.id }.let {
            logger.d(this) { "results: $it" }
        }
        val asset = assets.toMutableList()
        val resultsMut = results.toMutableList()
        return if (asset.isEmpty()) {
            logger.d(this) { "all assets fetching finished, results:" +
                    resultsMut.joinToString {  it.id } }
            resultsMut
        }
        else {
            val next = asset.removeFirst()
            val newResult = assetLoader.fetchResponse(next)
            resultsMut.add(newResult)
            fetchAssets(asset, resultsMut)
        }
    }
}
