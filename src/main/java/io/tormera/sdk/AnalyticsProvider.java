/*
 * Single getter that exposes an analytics repository.
 */
package io.tormera.sdk;

public interface AnalyticsProvider {
    AnalyticsRepository getAnalytics();
}
