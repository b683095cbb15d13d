/*
 * Rewarded variant of BaseAdActivity: it records itself in a static instance when asked,
 * exposes a RewardedBridge to the ad page, and reports show failures to RewardedView's
 * current ad.
 */
package com.fentetia.ads;

import android.os.Bundle;

import com.fentetia.ads.internal.RewardedBridge;

public class RewardedActivity extends BaseAdActivity {
    public static RewardedActivity instance;

    @Override
    public final void addJavascriptInterfaces() {
        if (this.webView != null) {
            this.webView.addJavascriptInterface(new RewardedBridge(null, this), "Android");
        }
    }

    @Override
    public final void onShowFailed(String reason) {
        if (RewardedView.current != null) {
            if (RewardedView.current.listener != null) {
                RewardedView.current.listener.onTempoAdShowFailed(reason);
            }
            RewardedView.current.addMetric("AD_SHOW_FAIL");
            RewardedView.current.setShowing(false);
        }
    }

    @Override
    public final void registerInstance() {
        instance = this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TempoUtils.Shout("RewardedActivity.onCreate()");
        this.isInterstitial = false;
        super.onCreate(savedInstanceState);
    }
}
