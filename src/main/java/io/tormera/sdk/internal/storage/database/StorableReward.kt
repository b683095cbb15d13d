package io.tormera.sdk.internal.storage.database

import io.tormera.sdk.Advertising

/** Row of table StorableReward: a reward earned by watching an ad; the ad is stored as JSON. */
class StorableReward(
    @JvmField val id: String,
    @JvmField val adType: String,
    @JvmField val claimed: Boolean,
    @JvmField val timestamp: Long,
    @JvmField val advertising: Advertising,
)
