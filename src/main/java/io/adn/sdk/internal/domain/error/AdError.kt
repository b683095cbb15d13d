package io.adn.sdk.internal.domain.error

enum class AdError {
    /** An asset of the ad could not be downloaded. */
    AssetDownloadError,

    /** An asset was loaded but could not be shown. */
    AssetRenderingError,
}
