package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.ui.common.model.ClickPosition

/**
 * What a scene's screen shows. [closeButtonConfig] is the scene's close button as the ad sets it; [closeConfig],
 * once set, takes its place.
 */
data class FullscreenAdSceneUiState<T : AdAssetUiState>(
    val id: String,
    val promotedApp: PromotedAppUiState?,
    val closeButtonConfig: AdCloseConfig,
    val closeIconRes: Int,
    val closeContentDescRes: Int,
    val asset: T,
    val closeConfig: AdCloseConfig? = null,
    val adControlsVisible: Boolean = true,
    val bubbleState: BubbleOverlayState = BubbleOverlayState.Hidden,
) {
    val effectiveCloseConfig: AdCloseConfig get() = closeConfig ?: closeButtonConfig
}

/** The promoted app; [filePath] is its icon once loaded. */
data class PromotedAppUiState(
    val icon: Int?,
    val iconUrl: String,
    val name: String,
    val description: String,
    val filePath: String? = null,
)

sealed class BubbleOverlayState {
    object Hidden : BubbleOverlayState()

    data class Visible(val position: ClickPosition) : BubbleOverlayState()
}
