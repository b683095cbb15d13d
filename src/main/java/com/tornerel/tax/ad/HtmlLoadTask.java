/*
 * Sets up the web view for an HtmlAd and reports the outcome to its listener. Markup that
 * references mraid.js goes through HtmlAd.prepareWebView, while other markup just gets a new
 * MraidWebView, flagged when renderType is 7. Any throwable, including one from a null material or
 * html, is reported as AD_HTML_LOAD_ERROR.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.api.TorneRelAds;

public class HtmlLoadTask implements Runnable {
    public final HtmlAd ad;

    public HtmlLoadTask(HtmlAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            if (this.ad.material.html.contains("mraid.js")) {
                HtmlAd.prepareWebView(this.ad);
            } else {
                this.ad.webView = new MraidWebView(TorneRelAds.getContext(), this.ad.material != null && this.ad.material.renderType == 7);
            }

            if (this.ad.listener != null) {
                this.ad.listener.onAdLoaded(true);
            }
        } catch (Throwable e) {
            if (this.ad.listener != null) {
                this.ad.listener.onAdLoadFailed(AdError2.AD_HTML_LOAD_ERROR);
            }
        }

    }
}
