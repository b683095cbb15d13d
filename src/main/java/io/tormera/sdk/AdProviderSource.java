package io.tormera.sdk;

public interface AdProviderSource {
    RewardStorage getProvider();
}
