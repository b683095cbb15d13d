package io.tormera.sdk

/** The points of a video's playback that are tracked and reported to the [ShowListener]. */
enum class VideoProgressEvent(val trackerEvent: TrackingEvent, val playbackEvent: String) {
    START(TrackingEvent.VIDEO_START, "start"),
    FIRST_QUARTILE(TrackingEvent.VIDEO_1ST_QUARTILE, "first_quartile"),
    MIDPOINT(TrackingEvent.VIDEO_MIDPOINT, "midpoint"),
    THIRD_QUARTILE(TrackingEvent.VIDEO_3RD_QUARTILE, "third_quartile"),
}
