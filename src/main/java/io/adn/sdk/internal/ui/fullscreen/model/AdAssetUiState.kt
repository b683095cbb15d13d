package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.domain.model.ad.HtmlController

/** A scene's media as its screen shows it; the file, URL or controller is set once the asset is loaded. */
sealed class AdAssetUiState {
    data class Html(
        val config: FullscreenAdSceneConfig,
        val controller: HtmlController? = null,
    ) : AdAssetUiState()

    data class Image(
        val config: FullscreenAdSceneConfig,
        val isMediaClickable: Boolean,
        val filePath: String? = null,
    ) : AdAssetUiState()

    data class Video(
        val config: FullscreenAdSceneConfig,
        val isMediaClickable: Boolean,
        val isMute: Boolean,
        val filePath: String? = null,
        val url: String? = null,
    ) : AdAssetUiState()
}
