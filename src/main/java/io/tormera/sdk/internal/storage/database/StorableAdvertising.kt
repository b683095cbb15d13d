package io.tormera.sdk.internal.storage.database

import io.tormera.sdk.AdConfig
import io.tormera.sdk.StorableAdAsset
import io.tormera.sdk.StorableAdAuction
import io.tormera.sdk.StorableAdSource
import io.tormera.sdk.StorableAdTracker
import io.tormera.sdk.StorableTargetApp

/** Row of table StorableAdvertising: a cached ad; embedded parts use the column prefixes of their field names. */
class StorableAdvertising(
    @JvmField val id: String,
    @JvmField val type: String,
    @JvmField val contentType: String,
    @JvmField val duration: Int,
    @JvmField val source: StorableAdSource?,
    @JvmField val tracker: StorableAdTracker?,
    @JvmField val config: AdConfig?,
    @JvmField val auction: StorableAdAuction?,
    @JvmField val targetApp: StorableTargetApp?,
    @JvmField val asset: StorableAdAsset?,
    @JvmField val campaignId: String?,
    @JvmField val isOutdated: Boolean,
)
