package io.adn.sdk.internal.domain.model.ad

/** How a scene was closed: time shown in the foreground, clicks, skip and user interactions. */
data class SceneCloseMetrics(
    val sceneId: String,
    val sceneType: String?,
    val requestedCloseDelayMilliseconds: Long,
    val visibleMilliseconds: Long,
    val clickThroughs: List<String>,
    val skipped: Boolean,
    val userInteractions: List<String>,
    val autoClose: Boolean?,
)
