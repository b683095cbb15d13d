/*
 * Turns a bid response into a native ad in two stages. loadAdMetadata parses the adm JSON into
 * asset descriptors, the link, trackers and verification resources without loading any files.
 * loadNativeAdAssets then downloads image files and resolves video assets through VAST before
 * building the entity. Both stages run on the IO dispatcher. Video loading appends VAST impression
 * and click trackers to the metadata's mutable lists, so the second stage also changes the
 * metadata object it is given.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.mapper.mapAdMeasurementVerificationResources
import io.adn.sdk.internal.data.mapper.mapAspectRatio
import io.adn.sdk.internal.data.mapper.mapToNativeAdDataMetadata
import io.adn.sdk.internal.data.mapper.mapToNativeAdImage
import io.adn.sdk.internal.data.mapper.mapToNativeAdLink
import io.adn.sdk.internal.data.mapper.mapToNativeAdTitleMetadata
import io.adn.sdk.internal.data.mapper.mapToNativeAdVideo
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NativeAdLoaderImpl(
    private val jsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NativeAdLoader {

    /**
     * Logs a failed load and then rethrows it, so one failed image aborts the whole
     * loadNativeAdAssets call.
     */
    private suspend fun loadAssetFile(url: String, contentType: FileContentType): FileResource.Local {
        return fileLoader.loadAdFile(url, contentType)
            .onFailure { Logger.e("NativeAdLoader", it) }
            .getOrThrow()
    }

    private suspend fun loadNativeAdImage(
        assetId: Int,
        url: String,
        aspectRatio: String
    ): NativeAdAsset.Media.Image {
        // The file is downloaded from the same url that is recorded in the image asset.
        return mapToNativeAdImage(assetId, url, aspectRatio, loadAssetFile(url, FileContentType.Image))
    }

    private suspend fun loadNativeAdVideo(
        assetId: Int,
        vastTag: String,
        aspectRatio: String,
        impressionTrackers: MutableList<String>,
        clickTrackers: MutableList<String>
    ): NativeAdAsset.Media.Video {
        // Only the first linear creative of the resolved VAST is used. A VAST with no linear
        // creative fails with NoCreativesError before any video is loaded.
        val vastEntity = vastLoader(vastTag)
        val linearCreative = vastEntity.creatives
            .filterIsInstance<VastCreative.Linear>()
            .firstOrNull() ?: throw AdException(AdError.NoCreativesError)
        // The creative's delivery mode decides the preload strategy passed to the video loader
        // along with its media URL and metadata.
        val preloadStrategy = VideoPreloadStrategy.from(linearCreative.deliveryMode)
        return videoLoader
            .load(linearCreative.mediaFileUrl, preloadStrategy, linearCreative.videoMetadata)
            .onFailure { Logger.e("NativeAdLoader", it) }
            .getOrThrow()
            .also {
                // Trackers are added only after the video loads successfully, so a failed load
                // leaves the caller's lists unchanged. Because these are the lists passed in from
                // metadata, its impTrackers and link clickTrackers now include the VAST trackers.
                impressionTrackers.addAll(vastEntity.impressionTracking)
                clickTrackers.addAll(linearCreative.clickTracking)
            }
            .let { mapToNativeAdVideo(assetId, aspectRatio, linearCreative, it) }
    }

    override suspend fun loadAdMetadata(bidResponse: BidResponse): NativeAdMetadata {
        return withContext(ioDispatcher) {
            val openRtbContent =
                jsonParser.parseNativeAdContent(bidResponse.adm).native
            // Each asset becomes the first matching kind in the order title, data, img, video, and
            // an asset with none of them is dropped. For example, an entry that carries both title
            // and img becomes title metadata only.
            val assets = openRtbContent.assets.mapNotNull {
                when {
                    it.title != null -> mapToNativeAdTitleMetadata(it.id, it.title.text)
                    it.data != null -> mapToNativeAdDataMetadata(it.id, it.data)
                    it.img != null -> NativeAdAssetMetadata.ImageMetadata(
                        it.id, it.img.url, mapAspectRatio(it.img.ext?.aspectratio)
                    )
                    it.video != null -> NativeAdAssetMetadata.VideoMetadata(
                        it.id, it.video.vasttag, mapAspectRatio(it.video.ext?.aspectratio)
                    )
                    else -> null
                }
            }
            // Impression trackers are copied into a mutable list so that loadNativeAdVideo can
            // later add VAST impression trackers to it.
            NativeAdMetadata(
                assets,
                openRtbContent.link.mapToNativeAdLink(
                    openRtbContent.ext, openRtbContent.eventtrackers
                ),
                openRtbContent.imptrackers.toMutableList(),
                bidResponse.extras,
                mapAdMeasurementVerificationResources(openRtbContent.eventtrackers)
            )
        }
    }

    override suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity {
        return withContext(ioDispatcher) {
            // Only image and video assets need their files loaded
            val media = metadata.assets.mapNotNull { asset ->
                when (asset) {
                    is NativeAdAssetMetadata.ImageMetadata ->
                        loadNativeAdImage(asset.id, asset.url, asset.aspectRatio)
                    is NativeAdAssetMetadata.VideoMetadata ->
                        loadNativeAdVideo(
                            asset.id,
                            asset.vastTag,
                            asset.aspectRatio,
                            metadata.impTrackers,
                            metadata.link.clickTrackers
                        )
                    else -> null
                }
            }
            // Media holds only image and video assets, in metadata order. Title and data assets
            // are reached through the metadata.
            NativeAdEntity(metadata, media)
        }
    }

}
