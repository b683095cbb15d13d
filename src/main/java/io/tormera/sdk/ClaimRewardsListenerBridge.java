package io.tormera.sdk;

interface ClaimRewardsListenerBridge {
    /**
     * Invoked when the reward screen was successfully shown
     */
    void onRewardScreenShown();

    /**
     * Invoked when the reward screen has failed
     * @param message error message
     */
    void onRewardScreenFailed(String message);

    /**
     * Invoked when the reward screen was closed
     */
    void onRewardScreenClosed();

    /**
     * Invoked when the user has claimed the rewards
     * @param rewardIds list of claimed reward ids
     */
    void onUserClaimedRewards(String[] rewardIds);
}
