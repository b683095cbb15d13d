package io.tormera.sdk

/** A reward earned by watching a rewarded ad, as a host app sees it. */
data class TormeraReward(val rewardId: String)
