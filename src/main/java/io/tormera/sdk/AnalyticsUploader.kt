/*
 * Decides whether a batch of analytic events is due for upload and, if so, posts it in chunks on
 * the IO dispatcher. A batch is due when its size reaches the tracker limit or when the timeout
 * has passed since its last event. The tracker limit and timeout come from stored state, with a
 * fixed fallback. Each chunk becomes DTOs whose payload JSON is parsed by Gson, and it is sent
 * with the apiKey header. Only chunks whose send did not throw have their event ids deleted from
 * the repository.
 */
package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AnalyticsUploader(
    private val apiKey: String,
    private val httpClient: ContentDownloader,
    private val repository: AnalyticsProvider,
    private val storage: ConfigProvider,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
    private val analyticsUrl: String = "https://api.prod.adsdk.example/api/v1/analytics/",
) : EventBatchWriter {

    override suspend fun writeBatch(batch: List<AnalyticEvent>) {
        val sessionConfigMemory =
            storage.state?.manifest?.config?.tracker ?: TrackerConfig(30L, 20)

        // With a limit of 20, a batch of 20 or more events uploads at once.
        val isLimitReached = batch.size >= sessionConfigMemory.limit

        val isTimeReached = batch.isNotEmpty() && run {
            // Timeout is treated as minutes: 30 becomes 1,800,000 ms added to the last event's
            // parsed time; only that last element's timestamp is checked.
            val lastEntryTimestamp = sessionConfigMemory.timeout * 60 * 1000 +
                    Iso8601Dates.parseIso8601(batch.last().timestamp).time
            val calendar = Calendar.getInstance(Locale.ENGLISH)
            calendar.timeInMillis = lastEntryTimestamp
            val threshold = calendar.time
            Date().after(threshold)
        }

        // Neither condition holds, so nothing is sent or deleted and the batch waits for a later
        // call.
        if (!isTimeReached && !isLimitReached) {
            return
        }

        // Upload in chunks of 200 events, all chunks in parallel
        withContext(ioDispatcher) {
            // For example, 450 events split into chunks of 200, 200 and 50, uploaded concurrently.
            batch
                .chunked(200)
                .map { part ->
                    async(ioDispatcher) {
                        val listRawIds = part.map { it.id }
                        try {
                            sendAnalyticsEvents(this@AnalyticsUploader, part)
                        } catch (e: Exception) {
                            // A failed send skips deletion so those events stay stored, and the
                            // exception is not rethrown, so other chunks still finish.
                            return@async
                        }

                        try {
                            // A failed delete is ignored, so already-sent events may be sent again
                            // later.
                            repository.analytics.deleteEvents(listRawIds)
                        } catch (e: Exception) {
                        }
                    }
                }
                .awaitAll()
        }
    }

    internal class AnalyticsEventDto(
        @SerializedName("id") private val id: String,
        @SerializedName("event_type") private val eventType: String,
        @SerializedName("timestamp") private val timestamp: String,
        @SerializedName("session_id") private val sessionId: String,
        @SerializedName("cookie_id") private val cookieId: String,
        @SerializedName("payload") private val payload: Any
    )

    private companion object {
        suspend fun sendAnalyticsEvents(
            uploader: AnalyticsUploader,
            list: List<AnalyticEvent>
        ) {
            // Parsing the stored payload string into a generic object makes it serialize as nested
            // JSON rather than a quoted string.
            val bundles = list.map {
                AnalyticsEventDto(
                    id = it.id,
                    eventType = it.name.lowercase(),
                    timestamp = it.timestamp,
                    sessionId = it.sessionId,
                    cookieId = it.cookieId,
                    payload = Gson().fromJson(it.payload, Any::class.java)
                )
            }
            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "apiKey" to uploader.apiKey
            )
            // The response text is read but discarded; only a thrown exception marks the chunk as
            // failed.
            RequestConfig(
                uploader.analyticsUrl,
                emptyMap(),
                headers,
                bundles,
            ).toRequest().also { req ->
                uploader.httpClient.readText(req)
            }
        }
    }
}
