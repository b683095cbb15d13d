package io.tormera.sdk;

public interface AdControllerProvider {
    AnalyticsRepository getAdController();
}
