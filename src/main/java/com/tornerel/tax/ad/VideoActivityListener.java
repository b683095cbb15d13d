/*
 * Receives web-content callbacks for a TaxVideoActivity and turns them into that activity's state
 * changes and reports. Page loads check a URL rule until the page is marked checked, touches mark
 * the activity touched, content readiness starts OMID measurement for renderType 7 HTML creatives,
 * and clicks are either recorded as coordinate data or reported as ad clicks. onClicked stores the
 * last touch and click info, which onJump reuses for its click and jump reports; if no click came
 * first, it passes null for both.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivityListener implements AdWebContainer.AdWebCallback {
    public final TaxVideoActivity activity;
    public final AdData.AdMaterial adData;
    /**
     * Written by onClicked and read by onJump; null until the first click.
     */
    public AdUnit lastTouch;
    public ClickInfo lastTouchTime;

    public VideoActivityListener(TaxVideoActivity activity, AdData.AdMaterial adData) {
        this.activity = activity;
        this.adData = adData;
        this.lastTouch = null;
        this.lastTouchTime = null;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The loaded URL is matched against TaxUtils' rule only while pageChecked is false.
        if (!this.activity.pageChecked) {
            TaxVideoActivity.setPageMatched(this.activity, TaxUtils.matchesUrlRule(url));
        }

    }

    @Override
    public void onTouched(AdUnit adUnit, ClickInfo touchTime) {
        TaxVideoActivity.setTouched(this.activity, true);
    }

    @Override
    public void onContentReady() {
        // Measurement applies only to renderType 7 with an html creative format, compared ignoring
        // case.
        if (this.activity.material != null && this.activity.material.renderType == 7 && "html".equalsIgnoreCase(this.activity.material.creativeFormat)) {
            try {
                // Steps run in order: create session, register view, start, create events, then
                // send loaded and impression. A null session skips the rest, and any throwable
                // goes to the tracker's error report.
                this.activity.omidSession = AdHelper.createAdSession(TorneRelAds.getContext(), this.activity.webContainer, "", CreativeType.HTML_DISPLAY, this.activity.omidTracker, false);
                if (this.activity.omidSession != null) {
                    AdHelper.registerAdView(this.activity.omidSession, this.activity.webContainer, this.activity.omidTracker, false);
                    AdHelper.startSession(this.activity.omidSession, this.activity.omidTracker, false);
                    this.activity.omidEvents = AdHelper.createAdEvents(this.activity.omidSession, this.activity.omidTracker, false);
                    AdHelper.sendLoaded(this.activity.omidEvents, this.activity.omidTracker, false);
                    AdHelper.sendImpression(this.activity.omidEvents, this.activity.omidTracker, false);
                }
            } catch (Throwable throwable) {
                if (this.activity.omidTracker != null) {
                    this.activity.omidTracker.reportError(throwable.getMessage(), false);
                }
            }

        }
    }

    @Override
    public void onClicked(AdUnit adUnit, ClickInfo clickInfo) {
        Log.v("TaxVideoActivity", "onClicked");
        this.lastTouch = adUnit;
        this.lastTouchTime = clickInfo;
        // In record mode a click only adds its coordinates and timing to clickRecords; the ad
        // click itself is reported from onJump.
        if (this.activity.recordClicks) {
            JSONObject content = new JSONObject();

            try {
                // A failing put leaves a partial object, which is still stored below.
                content.put("down_x", adUnit.downX);
                content.put("down_y", adUnit.downY);
                content.put("up_x", adUnit.upX);
                content.put("up_y", adUnit.upY);
                content.put("down_time", clickInfo.downTime);
                content.put("up_time", clickInfo.upTime);
                content.put("down_ts", clickInfo.downTs);
                content.put("up_ts", clickInfo.upTs);
            } catch (Exception e) {
            }

            this.activity.clickRecords.put(content);
        } else if (TaxUtils.isTouchWithinBounds(this.activity.adData, adUnit)) {
            if (this.activity.adListener != null) {
                this.activity.adListener.onAdClicked();
            }

            this.activity.recordTouch(adUnit);
            // Source is "endcard" for the vast format and "adcontent" for any other.
            this.activity.reportClick(adUnit, clickInfo, !"vast".equalsIgnoreCase(this.activity.adFormat) ? "adcontent" : "endcard");
        }

    }

    @Override
    public boolean onJump(String url) {
        LogUtil.v("TaxVideoActivity", "onJump :" + url);
        boolean enableJump = false;
        // jumpType 1 marks the video case; any null along the config chain counts as not video.
        boolean isVideo = this.activity.adData != null && this.activity.adData.config != null && this.activity.adData.config.interaction != null && this.activity.adData.config.interaction.jumpType == 1;
        if (!TextUtils.isEmpty(url)) {
            // Click and jump reports happen only when jumping is allowed; in record mode the click
            // is reported here, using the touch saved by onClicked.
            if (this.activity.jumpAllowed) {
                if (this.activity.recordClicks) {
                    if (this.activity.adListener != null) {
                        this.activity.adListener.onAdClicked();
                    }

                    this.activity.recordTouch(this.lastTouch);
                    this.activity.reportClick(this.lastTouch, this.lastTouchTime, !"vast".equalsIgnoreCase(this.activity.adFormat) ? "adcontent" : "endcard");
                }

                this.activity.reportJump(this.lastTouch, this.lastTouchTime, "vast".equalsIgnoreCase(this.activity.adFormat) ? "endcard" : "adcontent");
            }

            // Non-video ads may jump even when jumpAllowed is false; isHandled of the result
            // becomes the return value.
            if (this.activity.jumpAllowed || !isVideo) {
                AdActionResult result = AdHelper.handleJump(this.activity, this.activity.webContainer, url, this.activity.material.clickUrl, this.activity.material.deeplinkUrl, this.activity.adData, this.activity.landingConfig, this.activity.jumpAllowed, this.activity.trackExtra);
                if (this.activity.omidTracker != null) {
                    this.activity.omidTracker.onJumpResult(result);
                }

                enableJump = result.isHandled();
            }

            // A jump made before jumping is allowed is reported at most once per activity, with
            // the html, whether it was handled and whether it is video.
            if (!this.activity.jumpAllowed && !this.activity.jumpReported) {
                JSONObject customParam = new JSONObject();

                try {
                    customParam.put("html", this.adData.html);
                    customParam.put("h", enableJump);
                    customParam.put("v", isVideo);
                    customParam.put("show_type", 1);
                } catch (JSONException e) {
                }

                AdHelper.reportEvent(this.activity.webContainer.getContext(), this.adData.adId, AdClickType.JUMP, 0L, this.activity.adData, customParam, null, this.activity.trackExtra);
                TaxVideoActivity.setJumpReported(this.activity, true);
            }

            // Swallow non-http links that were held back before the user was allowed to jump
            if (isVideo && !this.activity.jumpAllowed && !url.startsWith("http") && !enableJump) {
                return true;
            }
        }
        // A null or empty url returns false with no reporting.
        return enableJump;
    }
}
