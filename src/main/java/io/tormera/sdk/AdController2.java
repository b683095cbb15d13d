package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AdController2 extends Dismissable, ActionScheduler {
    Object fetchEvents(Continuation<? super List<AnalyticEvent>> continuation);

    void reset();

    void track(EventType eventType, AdContext adContext, Advertising advertising, String str, NetworkState networkState);

    void trackAd(EventType eventType, AdContext adContext, NetworkState networkState);

    void trackDetail(EventType eventType, EventDetail eventDetail, NetworkState networkState);

    void removeEvents(List<String> ids);

    void start();

    void stop();

    // Helpers that fill in omitted arguments for callers.
    public static final class AdControllerDefaults {
        public static void trackAdWithDefaults(AdController2 controller, EventType eventType, AdContext adContext, NetworkState networkState, int mask, Object marker) {
            controller.trackAd(eventType, (AdContext) null, (mask & 4) != 0 ? null : networkState);
        }

        public static void trackDetailWithDefaults(AdController2 controller, EventType eventType, EventDetail eventDetail, NetworkState networkState, int mask, Object marker) {
            controller.trackDetail(eventType, eventDetail, null);
        }
    }
}
