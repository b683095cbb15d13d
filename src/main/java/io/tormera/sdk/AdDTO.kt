/*
 * Holds one ad as Gson reads it from JSON, each property bound to the snake_case key in its
 * annotation; all properties except id are nullable, so an absent key leaves them null.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AdDTO(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String?,
    @SerializedName("ad_type") val adType: String?,
    @SerializedName("content_type") val contentType: String?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("uri") val uri: UrlsDTO?,
    @SerializedName("tracker") val tracker: TrackerDTO?,
    @SerializedName("config") val config: AdConfigDTO?,
    @SerializedName("auction") val auction: AuctionDTO?,
    @SerializedName("target_app_meta") val targetApp: TargetAppDTO?,
    @SerializedName("campaign_id") val campaignId: String?,
)
