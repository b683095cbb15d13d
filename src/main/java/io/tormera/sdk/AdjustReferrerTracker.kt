/*
 * Sends tracking requests for stored advertising events whose tracker URL matches the adjust host.
 * enqueue filters the batch and starts one coroutine per matching event on the injected
 * dispatcher. Each ReferrerRequest fills the device and click ids into the tracker URL and fetches
 * it. It deletes the event from the repository only when that fetch returns without throwing.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.json.JSONObject

class AdjustReferrerTracker(
    private val idProvider: DeviceIds,
    private val httpClient: ContentDownloader,
    private val repository: TrackingEventsProvider,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : MacroProcessor {
    override fun canHandle(url: String): Boolean = isHostMatch(url, "adjust")

    override fun extractMacros(eventObjectId: String): Map<String, String> {
        // The referrer is already URL-encoded: %3D decodes to '=', giving
        // adjust_external_click_id=tormera_<id>.
        val referrer = "adjust_external_click_id%3Dplaygap_${eventObjectId}"
        return mapOf("referrer" to referrer)
    }

    override suspend fun enqueue(records: List<AdvertisingEvent>): Job? {
        val adjustRecords = records.filter { isHostMatch(it.tracker, "adjust") }
        // Returning null instead of a Job tells the caller that nothing was scheduled.
        if (adjustRecords.isEmpty()) return null

        // A fresh scope is created on each call, so the returned Job is the only handle for
        // waiting on or cancelling this batch.
        return CoroutineScope(dispatcher).launch {
            adjustRecords.map { record ->
                async(dispatcher) { ReferrerRequest(this@AdjustReferrerTracker, record).send() }
            }.awaitAll()
        }
    }

    private class ReferrerRequest(
        private val tracker: AdjustReferrerTracker,
        private val event: AdvertisingEvent
    ) {
        suspend fun send() {
            val gaid = tracker.idProvider.advertisingId.identifier
            val androidId = tracker.idProvider.androidId.getAndroidId()
            val clickId = try {
                // Falls back to an empty click id when the payload is not JSON or lacks
                // event_object_id.
                JSONObject(event.payload).getString("event_object_id")
            } catch (e: Exception) {
                ""
            }
            val macros = mapOf("{gaid}" to gaid, "{click_id}" to clickId, "{android_id}" to androidId)
            val url = tracker.replaceMacros(event.tracker, macros)
            try {
                val request = RequestConfig(url).toRequest()
                tracker.httpClient.readText(request)
                // Deletion comes after the request, so an event whose request throws is not
                // deleted, and the exception is swallowed silently.
                tracker.repository.trackingEvents.deleteEvents(listOf(event.id))
            } catch (e: Exception) {
            }
        }
    }
}
