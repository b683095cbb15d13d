/*
 * Tracked ad events; toLowerName lowercases the constant name without locale effects, e.g.
 * VIDEO_END becomes video_end.
 */
package io.tormera.sdk

import java.util.Locale

enum class TrackingEvent {
    IMPRESSION,
    REWARD_CLICK,
    REWARD_IMPRESSION,
    SKIP,
    AD_REWARD,
    VIDEO_START,
    VIDEO_1ST_QUARTILE,
    VIDEO_MIDPOINT,
    VIDEO_3RD_QUARTILE,
    VIDEO_END;

    fun toLowerName() = name.lowercase(Locale.ROOT)
}
