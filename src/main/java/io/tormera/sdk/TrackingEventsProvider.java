/*
 * Exposes a TrackingEventRepository through its one method, getTrackingEvents, for implementers to
 * supply.
 */
package io.tormera.sdk;

public interface TrackingEventsProvider {
    TrackingEventRepository getTrackingEvents();
}
