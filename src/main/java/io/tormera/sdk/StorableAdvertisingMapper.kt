/*
 * Converts an in-memory Advertising into its StorableAdvertising database form, copying each
 * nested part (source, trackers, config, auction, target app and asset state) into its storable
 * counterpart field by field.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableAdvertising

class StorableAdvertisingMapper {

    fun toStorable(model: Advertising): StorableAdvertising {
        // Arguments are positional, so their order, including that of the ten tracker URL arrays,
        // must match the StorableAdvertising and StorableTargeting constructors.
        return StorableAdvertising(
            model.id,
            // A type code of 0 means no type is set
            if (model.type == 0) {
                ""
            } else {
                // Any non-zero code goes through the validator and is then stored as "video"; for
                // example, a code of 0 gives "" and a code of 3 gives "video".
                AdTypeValidator.validate(model.type)
                "video"
            },
            model.contentType,
            model.duration,
            AdvertiserRecord(model.source.id, model.source.name, model.source.url),
            StorableTargeting(
                model.tracker.impressionUrls.toTypedArray(),
                model.tracker.startUrls.toTypedArray(),
                model.tracker.firstQuartileUrls.toTypedArray(),
                model.tracker.midpointUrls.toTypedArray(),
                model.tracker.thirdQuartileUrls.toTypedArray(),
                model.tracker.completeUrls.toTypedArray(),
                model.tracker.clickUrls.toTypedArray(),
                model.tracker.skipUrls.toTypedArray(),
                model.tracker.closeUrls.toTypedArray(),
                model.tracker.errorUrls.toTypedArray()
            ),
            StorableMetrics(
                model.config.scale,
                model.config.skip?.let { StorableAdSkip(it.delay, it.duration) },
                model.config.clickOptions?.let { StorableClickOptions(it.enabled, it.visible) },
                model.config.muted
            ),
            StorableDuration(model.auction.price, model.auction.position, model.auction.currency),
            model.targetApp.let { StorableMediaInfo(it.packageName, it.iconUrl, it.name) },
            model.asset.let {
                // Because this when is used as an expression, it must cover every play state: a
                // ready asset keeps its path and a failed one is flagged missing.
                when (it) {
                    is Advertising.AdPlayState.AdReadyState -> {
                        StorableAdState(assetPath = it.assetPath)
                    }
                    is Advertising.AdPlayState.AdFailedState -> {
                        StorableAdState(isMissing = true)
                    }
                    is Advertising.AdPlayState.AdDefaultState -> {
                        StorableAdState()
                    }
                }
            },
            model.campaignId,
            model.isOutdated
        )
    }
}
