/*
 * Sends pending tracking events whose tracker URL matches an appsflyer host, after filling device
 * placeholders into each URL. enqueue filters the events and then launches one job that sends
 * every request in parallel and waits for all of them. An event is deleted from the tracking
 * repository only when its request completes without throwing, so failed events stay for a later
 * call. A null result means no event matched and nothing was launched.
 */
package io.tormera.sdk

import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppsFlyerTracker(
    private val idProvider: DeviceIds,
    private val httpClient: ContentDownloader,
    private val repository: TrackingEventsProvider,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : MacroProcessor {
    companion object {
        private const val TAG = "AppsFlyerTracker"
    }

    override fun canHandle(url: String): Boolean = isHostMatch(url, "appsflyer")

    /**
     * The object id is appended to the end of the fixed referrer value.
     */
    override fun extractMacros(objectId: String): Map<String, String> =
        mapOf("referrer" to "af_ref%3Dplaygapsdi_int_$objectId")

    override suspend fun enqueue(list: List<AdvertisingEvent>): Job? {
        logger.d(TAG, "### TRY")
        val events = list.filter { isHostMatch(it.tracker, "appsflyer") }
        if (events.isEmpty()) {
            logger.d(TAG, "# no af items")
            return null
        }

        // This is a new scope for each call and is not tied to the caller, so sending goes on
        // after enqueue returns. The returned Job lets the caller wait or cancel.
        return CoroutineScope(dispatcher).launch {
            logger.d(TAG, "### TRY")

            events.map { event ->
                async(dispatcher) {
                    logger.d(TAG, "### TRY")
                    val gaid = idProvider.advertisingId.identifier
                    val ssaid = idProvider.androidId.getAndroidId()

                    // If the payload is not JSON or lacks event_object_id, click_id is left empty
                    // instead of failing the event.
                    val clickId =
                        try {
                            JSONObject(event.payload).getString("event_object_id")
                        } catch (e: Exception) {
                            ""
                        }

                    // These keys include their braces, which is how the placeholders must appear
                    // in the tracker URL.
                    val map =
                        mapOf(
                            "{device_model}" to DeviceInfo.model,
                            "{os_version}" to Build.VERSION.RELEASE.toString(),
                            "{gaid}" to gaid,
                            "{click_id}" to clickId,
                            "{android_id}" to ssaid
                        )

                    val t = replaceMacros(event.tracker, map)

                    try {
                        httpClient.readText(RequestConfig(url = t).toRequest())

                        logger.d(TAG, "### TRY - complete")
                        repository.getTrackingEvents().deleteEvents(listOf(event.id))
                    } catch (e: Exception) {
                        logger.d(TAG, "### TRY", e)
                    }
                }
            }.awaitAll()
            logger.d(TAG, "### TRY")
        }
    }
}
