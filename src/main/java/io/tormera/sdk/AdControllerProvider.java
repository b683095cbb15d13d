package io.tormera.sdk;

public interface AdControllerProvider {
    AdController2 getAdController();
}
