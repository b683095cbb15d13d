/*
 * Interstitial variant of BaseAdActivity: it records itself in a static instance when asked,
 * exposes an InterstitialBridge to the ad page, and reports show failures to InterstitialView's
 * current ad.
 */
package com.fentetia.ads;

import android.os.Bundle;

import com.fentetia.ads.internal.InterstitialBridge;

public class InterstitialActivity extends BaseAdActivity {
    public static InterstitialActivity instance;

    @Override
    public final void addJavascriptInterfaces() {
        if (this.webView != null) {
            // The interface is reachable from page JavaScript under the name Android.
            this.webView.addJavascriptInterface(new InterstitialBridge(null, this), "Android");
        }
    }

    @Override
    public final void onShowFailed(String reason) {
        if(InterstitialView.current != null){
            if (InterstitialView.current.listener != null) {
                InterstitialView.current.listener.onTempoAdShowFailed(reason);
            }
            InterstitialView.current.addMetric("AD_SHOW_FAIL");
            InterstitialView.current.setShowing(false);
        }
    }

    @Override
    public final void registerInstance() {
        instance = this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TempoUtils.Shout("InterstitialActivity.onCreate()");
        // The flag is set before super.onCreate, so it already holds during the base class's
        // setup.
        this.isInterstitial = true;
        super.onCreate(savedInstanceState);
    }
}
