/*
 * Stores ad tracking events as rows in a ListStore and reads them back as AdvertisingEvent values.
 * trackAd forwards to trackFor, which builds one row per tracker URL of the event, all sharing one
 * timestamp and one JSON payload, and then inserts them. Inserts, deletes and clears run in a new
 * coroutine on ioDispatcher and are not awaited, so these methods return before the store has
 * changed. Callers learn of inserts through subscribe, whose callback is passed straight to the
 * store. getEvents suspends and reads the store directly.
 */
package io.tormera.sdk

import android.content.Context
import com.google.gson.Gson
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdEventStore(
    private val context: Context,
    private val database: ListStore<StorableAdvertisingEvent>,
    private val idProvider: DeviceIds,
    private val enricher: PayloadEnricher,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : TrackingEventRepository {

    override fun trackAd(
        event: TrackingEvent,
        ad: ShowableAd,
        networkState: NetworkState?,
    ) {
        trackFor(
            event, ad.type, ad.advertising, ad.objectId, networkState,
        )
    }

    override suspend fun getEvents(): List<AdvertisingEvent> {
        this.logger.info { "Fetching all rewards from storage" }
        // Rows whose eventType matches the lowercase name of no TrackingEvent are dropped by
        // mapNotNull, and the stored epoch-millisecond timestamp is turned back into an ISO-8601
        // string.
        return this.database.fetchAll()
            .mapNotNull { storable ->
                TrackingEvent.values()
                    .find { it.toLowerName() == storable.eventType }
                    ?.let {
                        AdvertisingEvent(
                            id = storable.id,
                            adId = storable.adId,
                            timestamp = Iso8601Dates.formatIso8601(Date(storable.timestamp)),
                            eventType = it,
                            tracker = storable.tracker,
                            payload = storable.payload,
                            sessionId = storable.sessionId,
                            cookieId = storable.cookieId,

                        )
                    }
            }
    }

    override fun trackFor(
        event: TrackingEvent,
        adType: AdType,
        advertising: Advertising,
        objectId: String,
        networkState: NetworkState?,
    ) = this.logger.info {
        "Tracking reward event: $event for ad ID: ${advertising.id} and object id $objectId"
    }.also {
        // One Date serves as both the stored millisecond timestamp and the ISO-8601 string given
        // to the enricher, so the two always agree.
        val timestamp = Date()
        val url = advertising.getUrls(event)
        val sessionId = this.idProvider.session.uuid
        val cookieId = this.idProvider.cookie.installId

        // Map plus lets keys from the enricher override these defaults, so an enriched "city" of
        // "Paris" replaces "None".
        val data = mapOf(
            "tracker_type" to event.toLowerName(),
            "do_not_track" to "true",
            "app_version" to "None",
            "isp" to "None",
            "city" to "None",
        ) + this.enricher.enrich(
            context, adType, advertising, objectId, networkState, Iso8601Dates.formatIso8601(timestamp)
        )

        val gson = Gson()
        // Each tracker URL gets its own random UUID but the same payload JSON, and an empty URL
        // list yields no rows.
        val storables = url.map {
            StorableAdvertisingEvent(
                id = UUID.randomUUID().toString(),
                adId = advertising.id,
                timestamp = timestamp.time,
                eventType = event.toLowerName(),
                tracker = it,
                payload = gson.toJson(data),
                sessionId = sessionId,
                cookieId = cookieId,
            )
        }

        // The rows are fully built before launch, so the coroutine only performs the insert and
        // the notification.
        CoroutineScope(this@AdEventStore.ioDispatcher).launch {
            this@AdEventStore.logger.info { "Dispatching $event to storage" }
            this@AdEventStore.database.insertAndNotify(*storables.toTypedArray())
        }
    }

    override fun subscribe(changed: () -> Unit): Subscription {
        this.logger.info { "Subscribing to changes in the store" }
        return this.database.subscribe(StorableAdvertisingEvent::class.java, changed)
    }

    override fun deleteEvents(ids: List<String>) {
        this.logger.info { "Deleting tracking events with IDs: ${ids.joinToString()}" }
        CoroutineScope(this.ioDispatcher).launch {
            this@AdEventStore.database.deleteByIdsInChunks(ids)
        }
    }

    override fun clear() {
        this.logger.info { "Flushing database to disk" }
        CoroutineScope(this.ioDispatcher).launch {
            this@AdEventStore.database.clear()
        }
    }
}
