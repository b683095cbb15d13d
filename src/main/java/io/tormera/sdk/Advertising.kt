/*
 * Describes one ad by its source, tracking, config, auction and target app, plus two mutable
 * fields: an outdated flag and the state of its asset. hashCode and toString are written by hand,
 * while equals stays the data-class default.
 */
package io.tormera.sdk

data class Advertising(
    val id: String,
    val type: Int,
    val contentType: String,
    val duration: Int,
    val source: AdvertisingSource,
    val tracker: AdvertisingTracker,
    val config: AdvertisingConfig,
    val auction: AdvertisingAuction,
    val targetApp: TargetApp,
    val campaignId: String?,
    var isOutdated: Boolean,
    var asset: AssetState,
) {
    sealed class AssetState {
        object EmptyDestination : AssetState()
        /**
         * Fetched and Failed are plain classes, so their instances compare and hash by identity,
         * not by path or error.
         */
        class Fetched(val assetPath: String) : AssetState()
        class Failed(val error: Throwable) : AssetState()

        companion object
    }

    /**
     * Folds each property in declaration order with multiplier 31. Because isOutdated and asset
     * are var, changing them changes the hash, so an instance should not be mutated while it is a
     * key in a hash-based set or map.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        // 0 marks an absent type
        result = result * 31 + (if (type == 0) 0 else AdFormatKt.vastFormatName(type).hashCode())
        result = result * 31 + contentType.hashCode()
        result = result * 31 + duration.hashCode()
        result = result * 31 + source.hashCode()
        result = result * 31 + tracker.hashCode()
        result = result * 31 + config.hashCode()
        result = result * 31 + auction.hashCode()
        result = result * 31 + targetApp.hashCode()
        result = result * 31 + (campaignId?.hashCode() ?: 0)
        result = result * 31 + (if (isOutdated) 1 else 0)
        result = result * 31 + asset.hashCode()
        return result
    }

    override fun toString(): String = buildString {
        // Unlike hashCode, this passes type to vastFormatName even when it is 0.
        append("Advertising(").append("id=").append(id)
            .append(", ").append("type=").append(AdFormatKt.vastFormatName(type))
            .append(", ").append("contentType=").append(contentType)
            .append(", ").append("duration=").append(duration)
            .append(", ").append("source=").append(source)
            .append(", ").append("tracker=").append(tracker)
            .append(", ").append("config=").append(config)
            .append(", ").append("auction=").append(auction)
            .append(", ").append("targetApp=").append(targetApp)
            .append(", ").append("campaignId=").append(campaignId)
            .append(", ").append("isOutdated=").append(isOutdated)
            .append(", ").append("asset=").append(asset).append(')')
    }

    companion object
}
