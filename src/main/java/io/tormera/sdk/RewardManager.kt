package io.tormera.sdk

/** The tracking-events repository. */
interface RewardManager : Dismissable, ActionScheduler {
    fun claimReward(trackingEvent: TrackingEvent, showableAd: ShowableAd, networkState: NetworkState? = null)

    fun claimRewardFor(
        trackingEvent: TrackingEvent,
        adType: AdType,
        advertising: Advertising,
        originalPlacementName: String,
        networkState: NetworkState?,
    )

    suspend fun getAllRewards(): List<AdvertisingEvent>

    fun deleteRewards(claimedIds: List<String>)
}
