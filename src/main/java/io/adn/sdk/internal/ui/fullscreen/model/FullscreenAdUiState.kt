package io.adn.sdk.internal.ui.fullscreen.model

import androidx.compose.ui.graphics.Color

/** Which scene is shown, and which one is drawn over it in which [overlayMode]. */
data class FullscreenAdUiState(
    val activeSceneIndex: Int? = null,
    val overlaySceneIndex: Int? = null,
    val overlayMode: OverlayMode = OverlayMode.None,
    val backgroundColor: Color = Color.Black,
)

enum class OverlayMode { None, Plain, Blurred }

/** The steps of a scene's life that happen once each. */
enum class FullscreenAdLifecycleEvent { Shown, Displayed, Clicked, Destroyed }

/** A user's action on a scene that is not a click-through. */
enum class UserInteractionType { BubbleClosed }
