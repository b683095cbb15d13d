package io.tormera.sdk

internal abstract class AdvertisingBase(val advertising: Advertising) {

    val placementId = advertising.targetApp.storeId
    val clickUrl = findClickUrl()

    /**
     * Returns the first reward-click tracking URL for which [UrlUtils.isValidUrl] is false.
     */
    fun findClickUrl(): String =
        TrackingUrlResolver.getUrls(advertising, TrackingEvent.REWARD_CLICK).first { !UrlUtils.isValidUrl(it) }
}
