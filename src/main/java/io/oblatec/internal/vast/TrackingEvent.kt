package io.oblatec.internal.vast

/**
 * A tracking URL of a VAST ad and the event that fires it (none for impression and click tracking)
 */
data class TrackingEvent(
    val event: String? = null,
    val url: String? = null
)
