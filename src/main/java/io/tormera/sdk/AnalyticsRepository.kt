/*
 * Contract for recording analytic events, each with optional ad type, ad, ad id or network state.
 * It also reads stored events, deletes them by id, clears the store and notifies change
 * subscribers. Of all its methods, only getEvents suspends; the tracking and delete calls return
 * without suspending.
 */
package io.tormera.sdk

/** The analytics-events repository. */
interface AnalyticsRepository : Clearable, ChangeNotifier {
    fun trackFor(
        event: AnalyticEventMeta,
        adType: AdType? = null,
        advertising: Advertising? = null,
        adId: String? = null,
        networkState: NetworkState? = null,
    )

    fun trackAd(event: AnalyticEventMeta, ad: ShowableAd, networkState: NetworkState? = null)

    fun track(event: AnalyticEventMeta, adType: AdType? = null, networkState: NetworkState? = null)

    suspend fun getEvents(): List<AnalyticEvent>

    fun deleteEvents(ids: List<String>)

    fun trackShowAttempt()

    fun trackInitializeAttempt()

    fun trackClaimRewardAttempt()
}
