package io.tormera.sdk

/** The SDK's repositories, all over one database. */
interface StorageSession : AnalyticsProvider, TrackingEventsProvider {
    fun getRewardRepository(): RewardRepository

    fun getAdvertising(): AdvertisingRepository

    /** Deletes the rows of every repository. */
    fun clearAll()
}
