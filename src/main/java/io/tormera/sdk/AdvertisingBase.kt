package io.tormera.sdk

abstract class AdvertisingBase(val advertising: Advertising) {

    val placementId = advertising.targetApp.storeId
    val clickUrl = findClickUrl()

    /**
     * Returns the first reward-click tracking URL that is no SDK-host URL, or "" when there is none
     * (the app sheet then opens the store page).
     */
    fun findClickUrl(): String =
        advertising.getUrls(TrackingEvent.REWARD_CLICK).firstOrNull { !it.isSdkHostUrl }.orEmpty()
}
