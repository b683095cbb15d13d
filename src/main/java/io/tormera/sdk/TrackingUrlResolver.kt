/*
 * Maps a TrackingEvent to the matching URL field on the ad's tracker, so callers get tracking URLs
 * for an event without their own lookup.
 */
package io.tormera.sdk

/**
 * The when has no else branch, so as an expression it must cover every TrackingEvent value, and
 * any new value needs a mapping here.
 */
fun Advertising.getUrls(type: TrackingEvent) = when (type) {
    TrackingEvent.IMPRESSION -> tracker.impression

    TrackingEvent.REWARD_CLICK -> tracker.rewardClick

    TrackingEvent.REWARD_IMPRESSION -> tracker.rewardImpression

    TrackingEvent.SKIP -> tracker.skip

    TrackingEvent.AD_REWARD -> tracker.adReward

    TrackingEvent.VIDEO_START -> tracker.videoStart

    TrackingEvent.VIDEO_1ST_QUARTILE -> tracker.video1stQuartile

    TrackingEvent.VIDEO_MIDPOINT -> tracker.videoMidpoint

    TrackingEvent.VIDEO_3RD_QUARTILE -> tracker.video3rdQuartile

    TrackingEvent.VIDEO_END -> tracker.videoEnd
}
