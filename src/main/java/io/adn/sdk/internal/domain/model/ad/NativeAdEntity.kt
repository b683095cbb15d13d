/*
 * Extension helpers for native ads: they label media assets for analytics, find assets by type and
 * id, and copy the entity's extra fields into the public ad info.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdInfo

fun NativeAdAsset.creativeAnalyticsType(): String? = when (this) {
    is NativeAdAsset.Media.Image -> "image"
    is NativeAdAsset.Media.Video -> "video"
    else -> null
}

/**
 * Only videos get a mode, taken from whether their resource is a local file or a stream; other
 * assets give null.
 */
fun NativeAdAsset.deliveryAnalyticsMode(): String? = when (this) {
    is NativeAdAsset.Media.Video -> when (resource) {
        is FileResource.Local -> "download"
        is FileResource.Streaming -> "streaming"
    }
    else -> null
}

/**
 * When several assets of type T share the id, the first in list order wins; none gives null.
 */
inline fun <reified T : NativeAdAsset> NativeAdEntity.getTypedAssetById(id: Int): T? =
    assets.filterIsInstance<T>().firstOrNull { it.id == id }

val NativeAdAsset.Media.isAssetCached: Boolean
    get() = resource.fromCache

fun NativeAdAsset.Media.toAnalyticsType(): String = when (this) {
    is NativeAdAsset.Media.Video -> "video"
    is NativeAdAsset.Media.Image -> "image"
}

/**
 * The creative type is null when there is no main media.
 */
fun NativeAdEntity.toPublicAdInfo(): AdnAdInfo {
    return AdnAdInfo(
        extra.creativeId,
        mainMedia?.creativeAnalyticsType(),
        extra.campaignId,
        extra.price,
        extra.id
    )
}
