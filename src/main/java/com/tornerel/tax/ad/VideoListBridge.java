/*
 * Handles web view callbacks for a TaxVideoListActivity that shows two ad items in turn, reading
 * and writing the activity's public fields directly. A page load records whether its URL matches a
 * rule, and a touch-ready callback sets a flag. HTML items get an AdHelper session that is
 * registered, started, and signalled as loaded and shown. Clicks are stored so a later jump can
 * report them, and in pod mode a click is only queued as JSON until a jump follows. Jumps go
 * through AdHelper.handleJump, and each item's jump event is reported at most once.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListBridge implements AdWebContainer.WebViewListener {
    public final TaxVideoListActivity activity;
    /**
     * Position of the last click from onClicked, kept so that onJump can report the click that led
     * to the jump; it stays null until a click arrives.
     */
    public AdUnit clickPoint;
    /**
     * Timing of that same click, stored together with clickPoint.
     */
    public ClickInfo clickTiming;


    public VideoListBridge(TaxVideoListActivity activity) {
        this.activity = activity;
        clickPoint = null;
        clickTiming = null;
    }

    @Override
    public void onPageStarted() {
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        // The URL is checked only while the activity has not yet handled a page load, and the
        // result is stored on the activity.
        if (!activity.pageLoadHandled) {
            TaxVideoListActivity.setUrlMatched(activity, TaxUtils.matchesUrlRule(url));
        }
    }

    @Override
    public void onTouchReady(AdUnit point, ClickInfo timing) {
        // The point and timing are ignored; only the ready flag is set.
        TaxVideoListActivity.setTouchReady(activity, true);
    }

    @Override
    public void createHtmlAds() {
        // Nothing is created unless a video ad exists and there are exactly two items, so
        // currentIndex is expected to be 0 or 1.
        if (activity.videoAd != null && activity.adItems.size() == 2) {
            // Only show type 7 with an "html" response, compared without regard to case, gets a
            // session.
            if (activity.adItems.get(activity.currentIndex).showType == 7 && "html".equalsIgnoreCase(activity.responseType)) {
                try {
                    if (activity.currentIndex == 0) {
                        // Each index has its own session and events fields, so the first item's
                        // session stays in place while the second is built. Both branches use the
                        // same order: register, start, create events, signal loaded, then signal
                        // impression.
                        activity.firstAdSession = AdHelper.createSession(TorneRelAds.getContext(), activity.webContainer, "", CreativeType.HTML_DISPLAY, activity.eventListener, false);
                        // A null session skips all later steps and leaves firstAdEvents unchanged.
                        if (activity.firstAdSession != null) {
                            AdHelper.registerView(activity.firstAdSession, activity.webContainer, activity.eventListener, false);
                            AdHelper.startSession(activity.firstAdSession, activity.eventListener, false);
                            activity.firstAdEvents = AdHelper.createEvents(activity.firstAdSession, activity.eventListener, false);
                            AdHelper.signalLoaded(activity.firstAdEvents, activity.eventListener, false);
                            AdHelper.signalImpression(activity.firstAdEvents, activity.eventListener, false);
                        }
                    } else if (activity.currentIndex == 1) {
                        activity.secondAdSession = AdHelper.createSession(TorneRelAds.getContext(), activity.webContainer, "", CreativeType.HTML_DISPLAY, activity.eventListener, false);
                        if (activity.secondAdSession != null) {
                            AdHelper.registerView(activity.secondAdSession, activity.webContainer, activity.eventListener, false);
                            AdHelper.startSession(activity.secondAdSession, activity.eventListener, false);
                            activity.secondAdEvents = AdHelper.createEvents(activity.secondAdSession, activity.eventListener, false);
                            AdHelper.signalLoaded(activity.secondAdEvents, activity.eventListener, false);
                            AdHelper.signalImpression(activity.secondAdEvents, activity.eventListener, false);
                        }
                    }
                } catch (Throwable e) {
                    // Any throwable from the session steps goes to the event listener as an error
                    // and is not rethrown.
                    AdEventListener adEventListener = activity.eventListener;
                    if (adEventListener != null)
                        adEventListener.onError(e.getMessage(), false);
                }
            }
        }
    }

    @Override
    public void onClicked(AdUnit point, ClickInfo timing) {
        Log.v("TaxVideoListActivity", "onClicked");
        // These are stored before the mode check so that onJump can use them in both modes.
        clickPoint = point;
        clickTiming = timing;
        // In pod mode nothing is reported here. The coordinates and times are queued in
        // pendingClicks, and the click callbacks are sent from onJump.
        if (activity.podMode) {
            JSONObject extras = new JSONObject();
            try {
                extras.put("down_x", point.downX);
                extras.put("down_y", point.downY);
                extras.put("up_x", point.upX);
                extras.put("up_y", point.upY);
                extras.put("down_time", timing.downTime);
                extras.put("up_time", timing.upTime);
                extras.put("down_ts", timing.downTs);
                extras.put("up_ts", timing.upTs);
            } catch (Exception e) {
                // Do nothing.
            }
            // If one put fails, the keys after it are missing, but the partial object is still
            // queued.
            activity.pendingClicks.put(extras);
        } else {
            // A click that TaxUtils.isClickAllowed rejects is still stored above but is not
            // reported.
            if (TaxUtils.isClickAllowed(activity.adData, point)) {
                AdListener listener = activity.adListener;
                if (listener != null) {
                    listener.onAdClicked();
                }

                JSONObject extra = AdHelper.buildClickExtras(point);
                try {
                    extra.put("show_type", 1);
                    // The position is one-based, so item index 0 is reported as 1.
                    extra.put("adpods_position", activity.currentIndex + 1);
                } catch (Exception e) {
                    // Do nothing.
                }

                activity.reportClickExtras(point, extra, activity.currentIndex);
                // A "vast" response labels the click "endcard"; any other response labels it
                // "adcontent".
                activity.reportClickEvent(point, timing, !"vast"
                        .equalsIgnoreCase(activity.responseType) ? "adcontent" : "endcard", activity.currentIndex + 1);
            }
        }
    }

    @Override
    public boolean onJump(String uri) {
        LogUtil.v("TaxVideoListActivity", "onJump :" + uri);
        AdData adData = activity.adData;
        // The item counts as video only when every link down to creative.video exists and its type
        // is 1; any null link gives false.
        boolean isVideo = adData != null && adData.creative != null && adData.creative.video != null && adData.creative.video.type == 1;
        boolean handled = false;
        // A null or empty uri skips everything and returns false.
        if (!TextUtils.isEmpty(uri)) {
            AdClickType adClickType;
            // With clickOnJump set, the jump is reported as a click. In pod mode this is also
            // where onAdClicked and the click events are sent, using the point and timing stored
            // by the last onClicked.
            if (activity.clickOnJump) {
                if (activity.podMode) {
                    AdListener listener = activity.adListener;
                    if (listener != null) {
                        listener.onAdClicked();
                    }

                    JSONObject extra = AdHelper.buildClickExtras(clickPoint);
                    try {
                        extra.put("show_type", 1);
                        extra.put("adpods_position", activity.currentIndex + 1);
                    } catch (Exception e) {
                        // Do nothing.
                    }

                    activity.reportClickExtras(clickPoint, extra, activity.currentIndex);
                    activity.reportClickEvent(clickPoint, clickTiming, !"vast"
                            .equalsIgnoreCase(activity.responseType) ? "adcontent" : "endcard", activity.currentIndex + 1);
                }
                // This uses the same label mapping as the click event, with the test written the
                // other way round: "vast" gives "endcard".
                activity.reportJumpEvent(clickPoint, clickTiming, "vast"
                        .equalsIgnoreCase(activity.responseType) ? "endcard" : "adcontent", activity.currentIndex + 1);
            }
            // Non-video items always go through handleJump; video items do so only when
            // clickOnJump is set.
            if (activity.clickOnJump || !isVideo) {
                AdWebContainer container = activity.webContainer;
                // The landing page and deeplink come from the current item.
                String landingPage = activity.adItems.get(activity.currentIndex).landingPage;
                String deeplink = activity.adItems.get(activity.currentIndex).deeplink;
                AdActionResult actionResult = AdHelper.handleJump( activity ,container ,uri ,landingPage ,deeplink ,activity.adData
                        ,activity.adParams ,activity.clickOnJump ,activity.trackInfo );
                AdEventListener listener = activity.eventListener;
                if (listener != null) {
                    listener.onAction(actionResult);
                }
                // handled stays false whenever handleJump is skipped.
                handled = actionResult.isHandled();
            }

            // Without clickOnJump, one JUMP event is sent per item index, and jumpReported stops
            // later jumps on the same item from being reported again.
            if (!activity.clickOnJump && !activity.jumpReported[activity.currentIndex]) {
                JSONObject extra = new JSONObject();
                try {
                    // The extras carry the item's html, whether the jump was handled ("h") and
                    // whether the item is video ("v").
                    extra.put("html", activity.adItems.get(activity.currentIndex).html);
                    extra.put("h", handled);
                    extra.put("v", isVideo);
                    extra.put("show_type", 1);
                } catch (JSONException e) {
                    // Do nothing
                }
                adClickType = AdClickType.JUMP;

                AdHelper.reportEvent(activity, activity.videoAd.trackingUrls,
                        adClickType, 0L, activity.adData, extra, null, activity.trackInfo);
                activity.jumpReported[activity.currentIndex] = true;
            }

            // A video jump that was not handled here is consumed.
            if (isVideo && !activity.clickOnJump && !uri.startsWith("http") && !handled) {
                return true;
            }
        }
        // Returns what handleJump reported, or false when it was not called.
        return handled;
    }
}
