package com.fentetia.ads.internal;

import android.content.Intent;

import com.stripe.android.googlepaylauncher.GooglePayLauncher;

/**
 * The JavaScript interface of an ad page. Subclasses (InterstitialBridge, RewardedBridge) add
 * @JavascriptInterface to the methods the page may call and tie them to their ad screen.
 */
public abstract class BaseJsBridge {
    /** The payment launcher the page's purchases would go through; null where the ad has none. */
    public final GooglePayLauncher launcher;

    protected BaseJsBridge(GooglePayLauncher launcher) {
        this.launcher = launcher;
    }

    public abstract void launchIntent(Intent intent);

    public abstract void logEvent(String event);

    public abstract void closeAd();

    public abstract void openUrlInExternalBrowser(String url);
}
