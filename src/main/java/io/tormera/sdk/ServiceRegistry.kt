package io.tormera.sdk

class ServiceRegistry(private val logger: Logger) : StorageSession {
    internal lateinit var advertising: RewardStorage
    internal lateinit var event: RewardManager
    internal lateinit var reward: AdStorage
    internal lateinit var analytics: AnalyticsRepository

    override fun getConfig(): AdStorage = reward

    override fun getAdController(): AnalyticsRepository = analytics

    override fun initAll() {
        logger.d("SdkManager", "initializing SDK components")
        // All four lateinit fields must be assigned before this call, or reading them throws
        // UninitializedPropertyAccessException.
        listOf(advertising, event, reward, analytics).forEach { it.dismiss() }
    }

    override fun getAdvertising(): RewardStorage = advertising

    override fun getRewardManager(): RewardManager = event
}
