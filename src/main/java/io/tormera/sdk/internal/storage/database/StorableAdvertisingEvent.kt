package io.tormera.sdk.internal.storage.database

/** Row of table StorableAdvertisingEvent: one tracking request waiting to be sent. */
class StorableAdvertisingEvent(
    @JvmField val id: String,
    @JvmField val adId: String,
    @JvmField val timestamp: Long,
    @JvmField val eventType: String,
    @JvmField val tracker: String,
    @JvmField val payload: String,
    @JvmField val sessionId: String,
    @JvmField val cookieId: String,
)
