/*
 * Collects one scene's close metrics: foreground display time, clicked elements, skip and
 * interaction names. buildMetrics snapshots them for the tracker.
 */
package io.adn.sdk.internal.data.repository

import android.os.SystemClock
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

/** Gathers how a scene was shown and closed; time in the background is not counted as shown. */
internal class SceneCloseMetricsCollector(
    private val sceneId: String,
    private val sceneType: String?,
    private val requestedCloseDelayMilliseconds: Long,
) {
    /**
     * Start of the running visible stretch, null while not counting; finished stretches add into
     * visibleMilliseconds.
     */
    private var visibleSince: Long? = null
    private var visibleMilliseconds = 0L
    private val clickThroughs = mutableListOf<String>()
    private val userInteractions = mutableListOf<String>()
    private var skipped = false
    private var autoClose: Boolean? = null

    fun onSceneShow() {
        visibleSince = SystemClock.elapsedRealtime()
    }

    fun onAppBackground() {
        visibleSince?.let { visibleMilliseconds += SystemClock.elapsedRealtime() - it }
        visibleSince = null
    }

    fun onAppForeground() {
        // Restarts counting only if none is running and the scene has not closed; autoClose stays
        // null until onSceneClose.
        if (visibleSince == null && autoClose == null) visibleSince = SystemClock.elapsedRealtime()
    }

    fun onClickThrough(element: AdnClickElement) {
        clickThroughs += element.toString()
    }

    fun onSceneSkipped() {
        skipped = true
    }

    fun onUserInteraction(type: UserInteractionType) {
        userInteractions += type.name
    }

    fun onSceneClose(autoClose: Boolean) {
        // Adds the last stretch: shown at 1000 ms, backgrounded at 4000, foregrounded at 10000 and
        // closed at 12000 gives 5000.
        onAppBackground()
        this.autoClose = autoClose
    }

    /**
     * The lists are copied, so later events leave the built metrics unchanged.
     */
    fun buildMetrics(): SceneCloseMetrics = SceneCloseMetrics(
        sceneId, sceneType, requestedCloseDelayMilliseconds, visibleMilliseconds,
        clickThroughs.toList(), skipped, userInteractions.toList(), autoClose,
    )
}
