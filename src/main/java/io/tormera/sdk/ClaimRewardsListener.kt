package io.tormera.sdk

/** Hears how claiming stored rewards goes; given to [Tormera.claimRewards]. */
interface ClaimRewardsListener {
    /** The claim screen opened. */
    fun onRewardScreenShown()

    fun onRewardScreenFailed(error: ClaimRewardError)

    /** The user claimed [reward]. */
    fun onUserClaimedReward(reward: TormeraReward)

    /** The claim screen closed. */
    fun onRewardScreenClosed()
}
