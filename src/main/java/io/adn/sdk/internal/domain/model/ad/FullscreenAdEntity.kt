package io.adn.sdk.internal.domain.model.ad

/** A fullscreen ad: its scenes, shown in order, and how its screen is set up. */
data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val impressionTrackers: List<String>,
    val config: FullscreenAdConfig,
)

data class FullscreenAdConfig(
    val keepScreenOn: Boolean,
    val adRestoreEnabled: Boolean,
    val orientation: AdOrientation?,
)

enum class AdOrientation { Portrait, Landscape }

/** The app an ad promotes, shown on the store button. */
data class AdPromotedApp(
    val iconUrl: String,
    val name: String,
    val description: String,
)

/** Where a click on an ad leads. */
sealed class AdLink {
    abstract val clickThroughUrl: String

    data class Fullscreen(
        override val clickThroughUrl: String,
        val clickTrackers: List<String>,
    ) : AdLink()
}
