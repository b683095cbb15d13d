/*
 * Batches stored advertising events whose tracker URL is on the SDK host and posts them as JSON to
 * that URL once enough have built up or the newest is old enough. enqueue() decides whether to
 * flush, groups the events by tracker URL, splits each group into chunks and sends every chunk
 * concurrently through postTrackers(). A chunk's stored events are deleted only after its request
 * returns.
 */
package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Submits ad tracking requests to external trackers in order to track AdEvents
 *
 * @property apiKey for identifying/authorizing SDK requests
 * @property httpClient used to send outgoing tracker requests
 * @property repository for accessing stored advertising events
 * @property storage for accessing configurations values
 * @property logger for logging
 * @property ioDispatcher for threading
 */
class TrackerUploader(
    private val apiKey: String,
    private val httpClient: ContentDownloader,
    private val repository: TrackingEventsProvider,
    private val storage: ConfigProvider,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : MacroProcessor {

    /**
     * Gson parses each event's payload string into a generic object, so it is embedded as JSON
     * rather than as an escaped string; the response text is returned but enqueue() does not use
     * it.
     */
    private suspend fun postTrackers(url: String, trackers: List<AdvertisingEvent>): String {
        val content = trackers.map {
            TrackerRequestItem(
                it.id,
                it.eventType.toLowerName(),
                it.timestamp,
                it.sessionId,
                it.cookieId,
                Gson().fromJson(it.payload,Any::class.java)
            )
        }

        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "apiKey" to apiKey
        )

        logger.info("request - url = $url")

        val requestConfig = RequestConfig(
            url = url,
            parameters = emptyMap(),
            headers = headers,
            body = content
        ).toRequest()

        return httpClient.readText(requestConfig)
    }

    override fun extractMacros(objectId: String): Map<String,String> = emptyMap()

    override suspend fun enqueue(ads: List<AdvertisingEvent>): Job? {
        val supportedTrackers = mutableListOf<AdvertisingEvent>()

        // Only events on the SDK host count toward the limit and get sent; other events are left
        // alone here.
        ads.forEach {
            if(it.tracker.isSdkHostUrl) {
                supportedTrackers.add(it)
            }
        }

        val config = storage.getState()?.manifest?.config?.tracker
            ?: TrackerConfig(10,20)

        val isLimitReached:Boolean = supportedTrackers.size >= config.limit

        // The timeout is in minutes: with a timeout of 20 and the last event stamped at T ms, the
        // cutoff is T + 1,200,000 ms. Only the last element of ads is checked, even if it is off
        // the SDK host, so this relies on ads being ordered oldest first.
        val isTimeoutReached:Boolean = if (ads.isNotEmpty()) {

            // Checks whether the last "tracker" in the history has been
            // stored for longer than the configured timeout.

            val cutoffTime = ads
                .last()
                .timestamp
                .let (Iso8601Dates::parseIso8601)
                .time + (config.timeout * 60 * 1000)

            val cutoff = Calendar.getInstance(Locale.ENGLISH).run {
                timeInMillis = cutoffTime
                time
            }

            Date().after(cutoff)
        }
        else {
            false
        }

        if (isLimitReached || isTimeoutReached) {
            val items = supportedTrackers.groupBy {
                it.tracker
            }

            // If the limit or the timeout triggered but no event is on the SDK host, there is
            // nothing to send and no job is returned.
            if(items.isEmpty()) {
                return null
            }

            // Example: 450 events for one URL become chunks of 200, 200 and 50, posted as three
            // parallel requests; the returned Job finishes only after all of them have.
            return CoroutineScope(ioDispatcher).launch {
                items.flatMap { (url, adEvents) ->
                    adEvents.chunked(200).map { chunk ->
                        async(ioDispatcher) {
                            // Any failure in posting or deleting is swallowed; since deletion
                            // follows the post, a chunk that fails stays stored for a later
                            // enqueue().
                            try {
                                postTrackers(url, chunk)
                                val ids = chunk.map { it.id }
                                repository.getTrackingEvents().deleteEvents(ids)
                            } catch (ignore: Exception) {
                                // do nothing
                            }
                        }
                    }
                }.awaitAll()
            }
        }
        return null
    }

    /**
     * Uses the same host test as the filter in enqueue().
     */
    override fun canHandle(url: String): Boolean {
        return url.isSdkHostUrl
    }

    /**
     * The SerializedName annotations set the snake_case JSON keys that Gson uses for these fields.
     */
    private class TrackerRequestItem(

        @SerializedName("id")
        private val id:String,

        @SerializedName("tracker_type")
        private val trackerType:String,

        @SerializedName("timestamp")
        private val timestamp:String,

        @SerializedName("session_id")
        private val sessionId:String,

        @SerializedName("cookie_id")
        private val cookieId:String,

        @SerializedName("payload")
        private val payload:Any,
    )
}
