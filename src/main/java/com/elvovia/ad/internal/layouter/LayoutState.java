package com.elvovia.ad.internal.layouter;

// Where the ad's playback stands, handed to each LayoutListener.
public final class LayoutState {
    // Share already played, from 0 to 1.
    public final float progress;
    public final long remainingMs;

    public LayoutState(float progress, long remainingMs) {
        this.progress = progress;
        this.remainingMs = remainingMs;
    }
}
