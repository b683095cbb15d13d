package io.adn.sdk.internal.domain.model.ad

/** How a scene is shown: its close button, bubble overlay, clicks, place on screen and (a video's) sound. */
data class FullscreenAdSceneConfig(
    val closeConfig: AdCloseConfig,
    val bubbleOverlayConfig: AdBubbleConfig = AdBubbleConfig(),
    val redirectionStrategy: RedirectionStrategy = RedirectionStrategy.KeepAll,
    val displayMode: DisplayMode = DisplayMode.Push,
    val muteConfig: AdMuteConfig = AdMuteConfig(enabled = false),
)

/**
 * The close button: shown after [delay] seconds; until the ad is clicked only the [clickableRatio] share of its
 * size takes a tap.
 */
data class AdCloseConfig(
    val delay: Int,
    val clickableRatio: Float = 1f,
)

/** With [enabled], the video plays without sound. */
data class AdMuteConfig(val enabled: Boolean)

/** Which clicks open the ad's link. */
enum class RedirectionStrategy { KeepAll, OnlyClick, DisableAll }

/** Push replaces the shown scene; the overlays are drawn over it, plain or blurred. */
enum class DisplayMode { Overlay, Push, BlurOverlay }
