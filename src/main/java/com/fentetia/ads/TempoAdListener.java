package com.fentetia.ads;

/** What the host app hears about an ad it created (InterstitialView, RewardedView). */
public interface TempoAdListener {
    void onTempoAdFetchSucceeded();

    void onTempoAdFetchFailed(String reason);

    void onTempoAdDisplayed();

    void onTempoAdShowFailed(String reason);

    void onTempoAdClosed();

    /** A rewarded ad that was shown has been closed: the host grants the reward. */
    default void onTempoAdRewarded() {
    }
}
