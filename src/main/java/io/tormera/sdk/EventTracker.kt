/*
 * Records analytics events: trackFor merges device, ad and network fields from PayloadEnricher
 * with the event's own payload and the time since startup, drops any fields the config disallows,
 * and stores the result as JSON through the list store on the dispatcher. The attempt methods read
 * UsageStats, raise one counter, track the new value and write the stats back. getEvents,
 * deleteEvents, clear and subscribe expose the same store to readers, and the two mutations run as
 * coroutines that are not awaited.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import com.google.gson.Gson
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID

class EventTracker(
    private val initTimeMillis: Long,
    private val context: Context,
    private val database: ListStore<StorableAnalyticEvent>,
    private val idProvider: DeviceIds,
    private val payloadFieldFilterer: PayloadFieldFilterer,
    private val payloadEnricher: PayloadEnricher,
    private val storage: UsageStatsStore,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : AnalyticsRepository {

    override fun trackFor(
        event: AnalyticEventMeta,
        adType: AdType?,
        advertising: Advertising?,
        adId: String?,
        networkState: NetworkState?
    ) {
        // One Date feeds both the ISO 8601 field passed to the enricher and the stored millisecond
        // timestamp, so the two always agree.
        val currentTime = Date()

        val sessionId = idProvider.session.uuid
        val cookieId = idProvider.cookie.installId

        // This is measured on the elapsedRealtime clock, the same clock as initTimeMillis, so
        // wall-clock changes do not affect it; for example, 1500 ms after start it gives "1500".
        val timeSinceInit =
            mapOf("time_since_init" to (SystemClock.elapsedRealtime() - initTimeMillis).toString())

        // Map plus keeps the rightmost value for a repeated key, so an event payload key overrides
        // an enriched one and time_since_init overrides both.
        val payload = payloadEnricher.enrich(
            context,
            adType,
            advertising,
            adId,
            networkState,
            Iso8601Dates.formatIso8601(currentTime)
        ) + event.payload + timeSinceInit

        // Keep only the fields that no active filter rejects
        val fieldFilters = ArrayList<FieldFilter>()
        // With no config loaded every field is kept; only an explicit false adds
        // DetailedReasonFilter.
        val allowAllFields = payloadFieldFilterer.configProvider.config?.isEventDetailedReasonEnabled ?: true
        if (!allowAllFields) {
            fieldFilters.add(DetailedReasonFilter())
        }
        val filteredPayload = LinkedHashMap<String, String>()
        for ((key, value) in payload) {
            // A field survives only if no filter matches it, and on an empty filter list none() is
            // true, so everything passes; LinkedHashMap keeps the merged key order in the JSON.
            if (fieldFilters.none { it.matches(key, value) }) {
                filteredPayload[key] = value
            }
        }

        // In this initializer, event still refers to the parameter, because the new local is not
        // in scope until its declaration ends; each record gets a fresh random UUID as its id.
        val event = StorableAnalyticEvent(
            id = UUID.randomUUID().toString(),
            name = event.name,
            timestamp = currentTime.time,
            sessionId = sessionId,
            cookieId = cookieId,
            payload = Gson().toJson(filteredPayload)
        )

        // The write runs on the dispatcher, so trackFor returns before the event is stored.
        CoroutineScope(dispatcher).launch {
            database.insertAndNotify(event)
        }
    }

    override fun trackAd(
        event: AnalyticEventMeta,
        ad: ShowableAd,
        networkState: NetworkState?
    ) {
        // For ad events, the ad's type and advertising are used, and its objectId serves as the ad
        // id.
        trackFor(
            event,
            ad.type,
            ad.advertising,
            ad.objectId,
            networkState
        )
    }

    override fun track(
        event: AnalyticEventMeta,
        adType: AdType?,
        networkState: NetworkState?
    ) {
        // Plain events carry no advertising and no ad id.
        trackFor(event, adType, null, null, networkState)
    }

    override suspend fun getEvents(): List<AnalyticEvent> {
        // Stored millisecond timestamps are turned back into ISO 8601 text, and the payload stays
        // the JSON string written by trackFor.
        return database.fetchAll().map { record: StorableAnalyticEvent ->
            AnalyticEvent(
                record.id,
                record.name,
                Iso8601Dates.formatIso8601(Date(record.timestamp)),
                record.payload,
                record.sessionId,
                record.cookieId
            )
        }
    }

    override fun deleteEvents(ids: List<String>) {
        // Like the insert, deletion is launched and not awaited, so a getEvents call made right
        // after may still return these ids.
        CoroutineScope(dispatcher).launch {
            database.deleteByIdsInChunks(ids)
        }
    }

    override fun clear() {
        CoroutineScope(dispatcher).launch {
            database.clear()
        }
    }

    override fun trackShowAttempt() {
        // A missing stats record starts from a new UsageStats; the counter is raised in place, the
        // new value is sent as count, and the whole object is saved only after tracking.
        val currentStats = storage.getStats() ?: UsageStats()
        val count = ++currentStats.showAttempt
        track(
            AnalyticEventMeta("show_attempt", hashMapOf("count" to count.toString())),
            null,
            null
        )
        storage.setStats(currentStats)
    }

    override fun trackInitializeAttempt() {
        val currentStats = storage.getStats() ?: UsageStats()
        val count = ++currentStats.initializeAttempt
        track(
            AnalyticEventMeta("initialize_attempt", hashMapOf("count" to count.toString())),
            null,
            null
        )
        storage.setStats(currentStats)
    }

    override fun trackClaimRewardAttempt() {
        val currentStats = storage.getStats() ?: UsageStats()
        // Unlike the other counters, this event always reports NetworkState.OFFLINE, whatever the
        // real connection is.
        val count = ++currentStats.claimRewardAttempt
        track(
            AnalyticEventMeta("cr_attempt", hashMapOf("count" to count.toString())),
            null,
            NetworkState.OFFLINE
        )
        storage.setStats(currentStats)
    }

    /**
     * Listeners are registered on the store under the StorableAnalyticEvent class, the record type
     * that trackFor inserts.
     */
    override fun subscribe(changed: () -> Unit): Subscription {
        return database.subscribe(StorableAnalyticEvent::class.java, changed)
    }
}
