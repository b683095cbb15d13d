/*
 * Holds the four repositories behind StorageSession in lateinit fields that are assigned
 * elsewhere. Calling any getter, or clearAll, before its field is assigned throws
 * UninitializedPropertyAccessException.
 */
package io.tormera.sdk

class ServiceRegistry(private val logger: Logger) : StorageSession {
    internal lateinit var advertising: AdvertisingRepository
    internal lateinit var event: TrackingEventRepository
    internal lateinit var reward: RewardRepository
    internal lateinit var analytics: AnalyticsRepository

    override fun getRewardRepository(): RewardRepository = reward

    override fun getAnalytics(): AnalyticsRepository = analytics

    override fun clearAll() {
        logger.d("SdkManager", "initializing SDK components")
        listOf(advertising, event, reward, analytics).forEach { it.clear() }
    }

    override fun getAdvertising(): AdvertisingRepository = advertising

    override fun getTrackingEvents(): TrackingEventRepository = event
}
