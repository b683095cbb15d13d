/*
 * Builds the flat string map sent with an ad event. It starts with SDK version, timestamp,
 * connectivity, test mode and app metadata from the stored manifest, then merges device info, then
 * adds ad details and the event object id when they are given. Missing metadata becomes an empty
 * string, not an absent key.
 */
package io.tormera.sdk

import android.content.Context
import java.util.Locale

data class PayloadEnricher(
    private val monitor: NetworkMonitor,
    private val storage: ConfigProvider,
    private val sdkVersion: String,
) {
    @Suppress("LongParameterList")
    fun enrich(
        context: Context,
        adInfo: AdType?,
        ad: Advertising?,
        eventObjectId: String?,
        networkState: NetworkState?,
        timestamp: String,
    ): Map<String, String> {
        val initData = storage.state
        val meta = initData?.manifest?.meta
        val enabled = meta?.testModeEnabled == true
        // A passed networkState wins; with null, a connected monitor gives ONLINE, so source is
        // "online".
        val source = networkState ?: if (monitor.state.connected) NetworkState.ONLINE else NetworkState.OFFLINE

        val map = mutableMapOf(
            "sdk_version" to sdkVersion,
            "timestamp" to timestamp,
            "has_connection" to monitor.state.connected.toString(),
            "source" to source.name.lowercase(Locale.ROOT),
            "is_test_mode" to enabled.toString(),
            "country" to (meta?.region ?: ""),
            "app_id" to (meta?.appId ?: ""),
            "bundle_id" to (meta?.bundleId ?: ""),
            "app_name" to (meta?.title ?: ""),
            "user_agent" to (meta?.userAgent ?: ""),
            "publisher_id" to (meta?.publisherId ?: ""),
        )
        // Device info is merged after the base fields, so any shared key takes the device value.
        map.putAll(DeviceInfo.collector.collectDeviceInfo(context))

        if (ad != null) {
            val adType = adInfo?.name?.lowercase(Locale.ROOT) ?: ""
            // Any set format is reported as "video"
            val adFormat = if (ad.type == 0) "" else AdFormatKt.videoFormatName(ad.type).let { "video" }
            map.putAll(
                mapOf(
                    "ad_id" to ad.id,
                    "ad_type" to adType,
                    "ad_format" to adFormat,
                    "campaign_id" to (ad.campaignId ?: ""),
                ),
            )
        }
        // Unlike metadata, a null id leaves the key out entirely.
        if (eventObjectId != null) {
            map["event_object_id"] = eventObjectId
        }
        return map
    }
}
