package io.tormera.sdk;

public interface RewardManagerProvider {
    RewardManager getRewardManager();
}
