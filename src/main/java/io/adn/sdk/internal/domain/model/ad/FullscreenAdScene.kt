package io.adn.sdk.internal.domain.model.ad

/** One scene of a fullscreen ad. */
sealed class FullscreenAdScene {
    abstract val id: String
    abstract val isLastScene: Boolean
    abstract val link: AdLink
    abstract val promotedApp: AdPromotedApp?
    abstract val config: FullscreenAdSceneConfig

    data class Video(
        override val id: String,
        /** The video's URL: downloaded into a file, or streamed as FileResource.Streaming. */
        val url: String,
        val streaming: Boolean,
        override val isLastScene: Boolean,
        override val link: AdLink,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig,
        val tracking: List<String>,
    ) : FullscreenAdScene() {
        fun isMute(): Boolean = config.muteConfig.enabled
    }

    data class Image(
        override val id: String,
        val imageUrl: String,
        override val isLastScene: Boolean,
        override val link: AdLink,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig,
    ) : FullscreenAdScene()

    data class Html(
        override val id: String,
        val content: HtmlContent,
        override val isLastScene: Boolean,
        override val link: AdLink,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig,
    ) : FullscreenAdScene()
}

/** Where an HTML scene's page comes from. */
sealed class HtmlContent {
    /** Downloaded into a file before it is shown. */
    data class Downloadable(val url: String) : HtmlContent()

    /** Loaded by the web view itself. */
    data class NonDownloadable(val url: String) : HtmlContent()

    /** Held in the ad. */
    data class Embedded(val content: String) : HtmlContent()
}

fun FullscreenAdScene.creativeAnalyticsType(): String? = when (this) {
    is FullscreenAdScene.Html -> "html"
    is FullscreenAdScene.Image -> "image"
    is FullscreenAdScene.Video -> "video"
}
