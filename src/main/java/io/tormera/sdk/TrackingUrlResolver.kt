package io.tormera.sdk

internal fun Advertising.getUrls(type: TrackingEvent) = when (type) {
    TrackingEvent.IMPRESSION -> tracker.impression

    TrackingEvent.START -> tracker.start

    TrackingEvent.FIRST_QUARTILE -> tracker.firstQuartile

    TrackingEvent.MIDPOINT -> tracker.midpoint

    TrackingEvent.THIRD_QUARTILE -> tracker.thirdQuartile

    TrackingEvent.VIDEO_END -> tracker.videoEnd

    TrackingEvent.SKIP -> tracker.skip

    TrackingEvent.CLICK -> tracker.click

    TrackingEvent.CLOSE -> tracker.close

    TrackingEvent.OS_PERMISSION -> tracker.osPermission
}
