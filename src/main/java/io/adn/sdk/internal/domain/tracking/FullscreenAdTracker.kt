package io.adn.sdk.internal.domain.tracking

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics

/** Tracking of a fullscreen ad; with no tracking server here, it logs what it is given. */
internal class FullscreenAdTracker {
    fun trackImpression(trackers: List<String>) = Logger.d(TAG, "impression $trackers")

    fun trackClick(click: ClickData, trackers: List<String>) = Logger.d(TAG, "click $click $trackers")

    fun trackSceneClose(metrics: SceneCloseMetrics) = Logger.d(TAG, "scene close $metrics")

    private companion object {
        const val TAG = "AdTracker"
    }
}
