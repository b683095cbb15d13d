/*
 * Gson-mapped app configuration. appId and appStoreId are declared non-null; every other property
 * is nullable and defaults to null. Several JSON keys differ from their property names, e.g.
 * playback_skip_enabled maps to playbackSkipRewardedEnabled. The timeout and delay values are
 * named as seconds. The external analytics event list is private and read through
 * getExternalAnalyticsEvents.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class MetaDTO(
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("app_store_id")
    val appStoreId: String,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("bundle_id")
    val bundleId: String? = null,
    @SerializedName("publisher_id")
    val publisherId: String? = null,
    @SerializedName("publisher_name")
    val publisherName: String? = null,
    @SerializedName("user_agent")
    val userAgent: String? = null,
    @SerializedName("region")
    val region: String? = null,
    @SerializedName("test_mode_enabled")
    val testModeEnabled: Boolean? = null,
    @SerializedName("offline_appsheet_enabled")
    val offlineAppSheetEnabled: Boolean? = null,
    @SerializedName("claim_reward_close_enabled")
    val claimRewardCloseEnabled: Boolean? = null,
    @SerializedName("claim_reward_close_timeout")
    val claimRewardCloseTimeoutSeconds: Int? = null,
    @SerializedName("claim_reward_automatic_appsheet_enabled")
    val claimRewardAutomaticAppsheetEnabled: Boolean? = null,
    @SerializedName("claim_reward_automatic_appsheet_delay")
    val claimRewardAutomaticAppsheetDelaySeconds: Int? = null,
    @SerializedName("playback_skip_interstitial_enabled")
    val playbackInterstitialSkipEnabled: Boolean? = null,
    @SerializedName("playback_skip_interstitial_delay")
    val playbackSkipInterstitialDelaySeconds: Int? = null,
    @SerializedName("playback_skip_enabled")
    val playbackSkipRewardedEnabled: Boolean? = null,
    @SerializedName("playback_skip_delay")
    val playbackSkipRewardedDelaySeconds: Int? = null,
    @SerializedName("is_external_analytics_enabled")
    val isExternalAnalyticsEnabled: Boolean? = null,
    @SerializedName("is_fullscreen_cta_enabled")
    val isFullscreenCTAEnabled: Boolean? = null,
    @SerializedName("is_event_detailed_reason_enabled")
    val isEventDetailedReasonEnabled: Boolean? = null,
    @SerializedName("give_offline_reward_for_app_force_close")
    val giveOfflineRewardForAppForceClose: Boolean? = null,
    @SerializedName("external_analytics_events")
    private val externalAnalyticsEvents: ArrayList<String>? = null,
    @SerializedName("ttl")
    val ttl: Int? = null,
) {
    // Returns the configured event list when present, otherwise four mediation event names; a
    // configured empty list is returned as is, not replaced.
    fun getExternalAnalyticsEvents(): ArrayList<String> {
        val externalAnalyticsEvents = arrayListOf(
            "mediation_load_attempt",
            "mediation_load_failed",
            "mediation_show_attempt",
            "mediation_ad_revenue",
        )
        // The fallback list is new on each call, while the configured list is returned itself, so
        // changes to it reach this instance.
        return this.externalAnalyticsEvents ?: externalAnalyticsEvents
    }
}
