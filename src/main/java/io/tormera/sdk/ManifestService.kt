/*
 * Builds a manifest request and parses the JSON reply into a ManifestDTO. Download failures pass
 * through unchanged, while JSON syntax errors are rethrown as a DownloadException with
 * DATA_SERIALIZATION_FAILED.
 */
package io.tormera.sdk

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ManifestService(
    private val apiKey: String,
    private val repository: StorageSession,
    private val httpClient: ContentDownloader,
    val logger: Logger,
    private val manifestUrl: String = "https://api.adsdk.example/api/v1/manifest/",
) {

    suspend fun fetchManifest(context: Context): ManifestDTO {
        // Only stored IMPRESSION events are counted, so three impressions and two other events
        // send "3".
        val impressionsCount = repository.trackingEvents.getEvents().filter { it.eventType == TrackingEvent.IMPRESSION }.size.toString()
        // Device info is added after the count, so a device key named impressions_count would
        // replace it; the API key goes in a header.
        val requestConfig = RequestConfig(
            url = manifestUrl,
            parameters = mapOf("impressions_count" to impressionsCount) + DeviceInfo.collector.collectDeviceInfo(context),
            headers = mapOf("apiKey" to apiKey),
            null
        )
        val request = requestConfig.toRequest()

        return try {
            val response = httpClient.readText(request)
            parseManifest(response)
        } catch (e: DownloadException) {
            throw e
        } catch (e: JsonSyntaxException) {
            throw DownloadException.InputDataException(ErrorCode.DATA_SERIALIZATION_FAILED, e.message)
        }
    }

    fun parseManifest(json: String): ManifestDTO = Gson().fromJson(json, ManifestDTO::class.java)
}
