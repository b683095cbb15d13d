package io.tormera.sdk

/** The analytics-events repository. */
interface AnalyticsRepository : Dismissable, ActionScheduler {
    fun showAd(
        event: AnalyticEventMeta,
        adType: AdType? = null,
        advertising: Advertising? = null,
        adId: String? = null,
        networkState: NetworkState? = null,
    )

    fun failAd(event: AnalyticEventMeta, ad: ShowableAd, networkState: NetworkState? = null)

    fun loadAd(event: AnalyticEventMeta, adType: AdType? = null, networkState: NetworkState? = null)

    suspend fun getSessions(): List<AnalyticEvent>

    fun removeIds(ids: List<String>)

    fun pause()

    fun resume()

    fun reset()
}
