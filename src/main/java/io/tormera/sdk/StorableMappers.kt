package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableAdvertising
import io.tormera.sdk.internal.storage.database.StorableReward

/** The row of an ad; DefaultAdvertisingRepository reads it back. */
fun Advertising.toStorable() = StorableAdvertising(
    id,
    if (type == 0) "" else AdFormatKt.videoFormatName(type),
    contentType,
    duration,
    StorableAdSource(source.high, source.medium, source.low),
    StorableAdTracker(
        tracker.impression.toTypedArray(),
        tracker.rewardClick.toTypedArray(),
        tracker.rewardImpression.toTypedArray(),
        tracker.skip.toTypedArray(),
        tracker.adReward.toTypedArray(),
        tracker.videoStart.toTypedArray(),
        tracker.video1stQuartile.toTypedArray(),
        tracker.videoMidpoint.toTypedArray(),
        tracker.video3rdQuartile.toTypedArray(),
        tracker.videoEnd.toTypedArray(),
    ),
    AdConfig(
        config.cpi,
        config.skip?.let { StorableAdSkip(it.countdown, it.delay) },
        config.prompt?.let { StorableAdPrompt(it.playback, it.dismiss) },
        config.audioMuted,
    ),
    StorableAdAuction(auction.bidCpi, auction.bidCpm, auction.platform),
    StorableTargetApp(targetApp.storeId, targetApp.iconUrl, targetApp.storeName),
    when (val state = asset) {
        is Advertising.AssetState.Fetched -> StorableAdAsset(assetPath = state.assetPath)
        is Advertising.AssetState.EmptyDestination -> StorableAdAsset(isMissing = true)
        is Advertising.AssetState.Failed -> StorableAdAsset()
    },
    campaignId,
    isOutdated,
)

/** The row of a reward. */
fun Reward.toStorable() = StorableReward(id, adType.name, claimed, timestamp, advertising)
