package io.tormera.sdk

/** Hears how showing an ad goes; given to [Tormera.show]. */
interface ShowListener {
    /** The ad of [adType] started to show. */
    fun onShowImpression(adType: AdType)

    /** A playback event: start, first_quartile, midpoint, third_quartile. */
    fun onShowPlaybackEvent(event: String)

    /** The user earned [reward] by watching a rewarded ad. */
    fun onUserEarnedReward(reward: TormeraReward)

    /** The ad was closed. */
    fun onShowCompleted()

    fun onShowFailed(error: ShowError)
}
