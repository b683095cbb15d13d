/*
 * Playback actions an ad can take: skip to completion or pause.
 */
package io.tormera.sdk;

public enum PlaybackAction {
    SKIP_TO_COMPLETION,
    PAUSE_AD
}
