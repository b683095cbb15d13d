package io.tormera.sdk;

public enum AdSource {
    NETWORK,
    APP
}
