/*
 * Holds one advertising event as string identifiers, timestamp, tracker and payload, plus its
 * TrackingEvent type.
 */
package io.tormera.sdk

data class AdvertisingEvent(
    val id: String,
    val adId: String,
    val timestamp: String,
    val eventType: TrackingEvent,
    val tracker: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
) {
    companion object
}
