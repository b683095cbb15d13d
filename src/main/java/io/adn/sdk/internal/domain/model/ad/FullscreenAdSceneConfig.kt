package io.adn.sdk.internal.domain.model.ad

/** How a scene is shown: its close button, bubble overlay, clicks and place on screen. */
sealed class FullscreenAdSceneConfig {
    abstract val closeConfig: AdCloseConfig
    abstract val bubbleOverlayConfig: AdBubbleConfig
    abstract val redirectionStrategy: RedirectionStrategy
    abstract val displayMode: DisplayMode

    data class Video(
        override val closeConfig: AdCloseConfig,
        override val bubbleOverlayConfig: AdBubbleConfig = AdBubbleConfig(),
        override val redirectionStrategy: RedirectionStrategy = RedirectionStrategy.KeepAll,
        override val displayMode: DisplayMode = DisplayMode.Push,
        val muteConfig: AdMuteConfig = AdMuteConfig(enabled = false),
    ) : FullscreenAdSceneConfig()

    data class Image(
        override val closeConfig: AdCloseConfig,
        override val bubbleOverlayConfig: AdBubbleConfig = AdBubbleConfig(),
        override val redirectionStrategy: RedirectionStrategy = RedirectionStrategy.KeepAll,
        override val displayMode: DisplayMode = DisplayMode.Push,
    ) : FullscreenAdSceneConfig()

    data class Html(
        override val closeConfig: AdCloseConfig,
        override val bubbleOverlayConfig: AdBubbleConfig = AdBubbleConfig(),
        override val redirectionStrategy: RedirectionStrategy = RedirectionStrategy.KeepAll,
        override val displayMode: DisplayMode = DisplayMode.Push,
    ) : FullscreenAdSceneConfig()
}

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
