package io.adn.sdk.internal.ui.fullscreen.model

/** The ad screen's settings; [orientation] is an ActivityInfo.SCREEN_ORIENTATION_ value. */
data class FullscreenActivityConfig(
    val orientation: Int,
    val keepScreenOn: Boolean,
    val adRestoreEnabled: Boolean,
)
