/*
 * Playback callback that reports progress as current and total values, and reports completion.
 */
package io.tormera.sdk;

public interface VideoSurface {
    void onComplete();

    void onProgress(float current, float total);
}
