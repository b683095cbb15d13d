package com.fentetia.ads;

import android.content.Context;

/** An interstitial ad that the host app creates, loads (loadAd) and shows (showAd) in InterstitialActivity. */
public class InterstitialView extends AdController {
    /** The interstitial whose screen is live, or null. */
    public static AdController current;

    public InterstitialView(Context context, String appId, TempoAdListener listener) {
        super(context, appId, listener, true);
    }
}
