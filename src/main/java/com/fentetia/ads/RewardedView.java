package com.fentetia.ads;

import android.content.Context;

/**
 * A rewarded ad that the host app creates, loads (loadAd) and shows (showAd) in RewardedActivity.
 * The host hears onTempoAdRewarded when an ad that was shown is closed.
 */
public class RewardedView extends AdController {
    /** The rewarded ad whose screen is live, or null. */
    public static AdController current;

    public RewardedView(Context context, String appId, TempoAdListener listener) {
        super(context, appId, listener, false);
    }

    @Override
    public void closeAd() {
        if (isShowing()) {
            listener.onTempoAdRewarded();
        }
        super.closeAd();
    }
}
