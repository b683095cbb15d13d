package io.oblatec.internal.vast

/**
 * A VAST ad as read by VastAdDeserializer; a field missing from the JSON keeps its default
 */
data class VastAd(
    val payload: String? = null,
    val cpm: Double = 0.0,
    val adm: String? = null,
    val mediaFile: String? = null,
    val companionHtmlResource: String? = null,
    val companionStaticResource: String? = null,
    val impressionTracking: List<TrackingEvent>? = null,
    val clickTracking: List<TrackingEvent>? = null,
    val trackingEvents: List<TrackingEvent>? = null,
    val adVerifications: List<AdVerification>? = null,
    val clickThrough: String? = null,
    val rewardGrantedCallbackUrl: String? = null,
    val rewardRejectedCallbackUrl: String? = null,
    val mediaFileSpeed: Float = 1f
)
