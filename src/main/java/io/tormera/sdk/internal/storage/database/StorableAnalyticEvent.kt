package io.tormera.sdk.internal.storage.database

/** Row of table StorableAnalyticEvent: one analytics event waiting to be sent. */
class StorableAnalyticEvent(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val timestamp: Long,
    @JvmField val sessionId: String,
    @JvmField val cookieId: String,
    @JvmField val payload: String,
)
