package io.tormera.sdk;

interface ShowListenerBridge {
    /**
     * Invoked after an advertising was shown and the reward given by the SDK
     * @param rewardId id of the earned reward
     */
    void onUserEarnedReward(String rewardId);

    /**
     * Invoked when an advertising was shown and closed by the SDK
     */
    void onShowCompleted();

    /**
     * Invoked when the SDK failed to show an advertising
     */
    void onShowFailed(String message);

    /**
     * Invoked when an advertising was successfully started to be shown
     * @param adId id of the advertising
     */
    void onShowImpression(String adId);

    /**
     * Invoked when a playback event occurrence must be notified
     * @param action the playback action
     */
    void onShowPlaybackEvent(String action);
}
