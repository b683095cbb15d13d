/*
 * Sends third-party click tracker requests for stored advertising events and fills device and
 * click macros into each tracker URL. enqueue keeps only the events that canHandle accepts and
 * fires their requests in parallel on the given dispatcher. Each event is deleted from tracking
 * storage once its request returns.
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

class ClickTrackerImpl(
    private val idProvider: DeviceIds,
    private val httpClient: ContentDownloader,
    private val repository: StorageSession,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : MacroProcessor {

    override suspend fun enqueue(events: List<AdvertisingEvent>): Job? {
        // If no event passes canHandle, null is returned and no coroutine starts; otherwise the
        // Job completes once every request has been attempted.
        return events.filter {
            canHandle(it.tracker)
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            CoroutineScope(dispatcher).launch {
                val coroutineScope = this
                it.map {
                    // Errors are caught inside each async block, so one failed request does not
                    // make awaitAll fail.
                    coroutineScope.async(dispatcher) {
                        val deviceId = idProvider.advertisingId.identifier
                        val androidId = idProvider.androidId.getAndroidId()

                        var clickId = ""
                        try {
                            // A payload that isn't JSON or lacks event_object_id leaves {click_id}
                            // replaced by an empty string.
                            clickId = JSONObject(it.payload).getString("event_object_id")
                        } catch (e: Exception) {
                            // Click id stays empty.
                        }

                        val macros = mapOf(
                            "{device_model}" to DeviceInfo.model,
                            "{os_version}" to Build.VERSION.RELEASE.toString(),
                            "{gaid}" to deviceId,
                            "{click_id}" to clickId,
                            "{android_id}" to androidId,
                        )

                        val url = this@ClickTrackerImpl.replaceMacros(
                            it.tracker,
                            macros,
                        )

                        try {
                            httpClient.readText(RequestConfig(url).toRequest())
                            repository.trackingEvents.deleteEvents(listOf(it.id))
                        } catch (e: Exception) {
                            // The event stays stored when sending or removing it fails.
                        }
                    }
                }.awaitAll()
            }
        }
    }

    override fun extractMacros(objectId: String): Map<String, String> {
        // Returns an empty map; the macros used come from the fixed map built in enqueue.
        return mapOf()
    }

    override fun canHandle(url: String): Boolean {
        // Rejects SDK-host URLs and URLs whose host isHostMatch matches to appsflyer or adjust.
        return !url.isSdkHostUrl &&
                !isHostMatch(url, "appsflyer") &&
                !isHostMatch(url, "adjust")
    }
}
