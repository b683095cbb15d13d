package com.fentetia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The ad screen: a full-screen WebView with the page of the live ad (InterstitialView.current or
 * RewardedView.current, chosen by isInterstitial). Subclasses register themselves and the page's
 * JavaScript interface; when the page can't be shown they hear onShowFailed and the ad is closed.
 */
public class BaseAdActivity extends Activity {
    public WebView webView;
    public boolean isInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInstance();
        WebResponse adData = getAdData();
        if (adData == null) {
            showFailed("TempoSDK: No ad to show");
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showFailed("TempoSDK: Ad page failed: " + error.getDescription());
                }
            }
        });
        setContentView(webView);
        addJavascriptInterfaces();
        webView.loadUrl(adData.location_url);
        AdController ad = currentAd();
        ad.setShowing(true);
        ad.listener.onTempoAdDisplayed();
    }

    /** The fetched ad of the live ad, or null. */
    public WebResponse getAdData() {
        AdController ad = currentAd();
        return ad == null ? null : ad.ad;
    }

    public void addJavascriptInterfaces() {
    }

    public void onShowFailed(String reason) {
    }

    public void registerInstance() {
    }

    private AdController currentAd() {
        return AdController.current(isInterstitial);
    }

    private void showFailed(String reason) {
        TempoUtils.Warn(reason);
        onShowFailed(reason);
        AdController ad = currentAd();
        if (ad != null) {
            ad.closeAd();
        } else {
            finish();
        }
    }
}
