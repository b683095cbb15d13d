package io.tormera.sdk

/**
 * Each value falls back to a default when no manifest config is stored: 5, true, 5, false.
 */
internal class ConfigProvider2 (private val storage: AdCallbacks) {
    private val config
        get() = storage.manifestConfig()?.manifest?.ads

    val retryLimit
        get() = config?.playbackSkipInterstitialDelay ?: 5

    val isAutoplayEnabled
        get() = config?.playbackInterstitialSkipEnabled ?: true

    val requestLimit
        get() = config?.playbackSkipRewardedDelay ?: 5

    val isDebugMode
        get() = config?.playbackSkipRewardedEnabled ?: false
}
