/*
 * Stores tracking events of shown ads, recorded either for a showable ad or for an ad with its
 * type and placement name. It returns stored events, deletes them by id, and notifies of changes.
 */
package io.tormera.sdk

/** The tracking-events repository. */
interface TrackingEventRepository : Clearable, ChangeNotifier {
    fun trackAd(trackingEvent: TrackingEvent, showableAd: ShowableAd, networkState: NetworkState? = null)

    fun trackFor(
        trackingEvent: TrackingEvent,
        adType: AdType,
        advertising: Advertising,
        originalPlacementName: String,
        networkState: NetworkState?,
    )

    suspend fun getEvents(): List<AdvertisingEvent>

    fun deleteEvents(ids: List<String>)
}
