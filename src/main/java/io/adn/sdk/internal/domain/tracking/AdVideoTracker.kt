package io.adn.sdk.internal.domain.tracking

import io.adn.sdk.internal.common.logger.Logger

/** Tracking of a video's playback; with no tracking server here, it logs what it is given. */
internal class AdVideoTracker(
    private val creativeUrl: String,
    private val tracking: List<String>,
) {
    fun track(event: String) = Logger.d("VideoTracker", "$event $creativeUrl $tracking")
}
