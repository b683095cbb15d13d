package io.tormera.sdk

/**
 * Each value falls back to a default when no manifest config is stored: 5, true, 5, false.
 */
class ConfigProvider2 (private val storage: AdCallbacks) {
    val config
        get() = storage.state?.manifest?.meta

    val retryLimit
        get() = config?.playbackSkipInterstitialDelaySeconds ?: 5

    val isAutoplayEnabled
        get() = config?.playbackInterstitialSkipEnabled ?: true

    val requestLimit
        get() = config?.playbackSkipRewardedDelaySeconds ?: 5

    val isDebugMode
        get() = config?.playbackSkipRewardedEnabled ?: false
}
