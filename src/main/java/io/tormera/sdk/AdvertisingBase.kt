package io.tormera.sdk

abstract class AdvertisingBase(val advertising: Advertising) {

    val placementId = advertising.targetApp.storeId
    val clickUrl = findClickUrl()

    /**
     * Returns the first reward-click tracking URL that is no SDK-host URL.
     */
    fun findClickUrl(): String =
        advertising.getUrls(TrackingEvent.REWARD_CLICK).first { !it.isSdkHostUrl }
}
