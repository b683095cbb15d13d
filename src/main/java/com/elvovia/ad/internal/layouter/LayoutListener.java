/*
 * Callback receiving LayoutState updates with playback progress and remaining milliseconds.
 */
package com.elvovia.ad.internal.layouter;

public interface LayoutListener {
    void update(LayoutState state);
}
