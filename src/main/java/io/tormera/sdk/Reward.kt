package io.tormera.sdk

import java.io.Serializable

/**
 * Represents a reward granted to the user for an ad.
 */
data class Reward(
    /** The unique identifier for the reward. */
    val id: String,

    /** The type of ad the reward was granted for. */
    val adType: AdType,

    /**
     * Indicates whether the reward has been claimed by the user. A value of `true` means the reward
     * has been successfully claimed, while `false` indicates it has not yet been claimed.
     */
    var claimed: Boolean,

    /** The timestamp of the reward. */
    val timestamp: Long,

    /** The advertising the reward was granted for. */
    val advertising: Advertising,
) : Serializable {
    internal constructor(
        ad: ShowableAd,
        claimed: Boolean,
        timestamp: Long,
    ) : this(ad.objectId, ad.type, claimed, timestamp, ad.advertising)

    public companion object {}
}
