/*
 * Reads playback skip settings from the stored manifest meta on every access. Defaults apply when
 * any part is null: 5-second delays, interstitials skippable and rewarded ads not skippable.
 */
package io.tormera.sdk

class ManifestMetaSettings (private val storage: ConfigProvider) {
    val config
        get() = storage.state?.manifest?.meta

    val interstitialSkipDelay
        get() = config?.playbackSkipInterstitialDelaySeconds ?: 5

    val isInterstitialSkippable
        get() = config?.playbackInterstitialSkipEnabled ?: true

    val rewardedSkipDelay
        get() = config?.playbackSkipRewardedDelaySeconds ?: 5

    val isRewardedSkippable
        get() = config?.playbackSkipRewardedEnabled ?: false
}
