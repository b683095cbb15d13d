/*
 * Decides when an HtmlAd counts as impressed: the container must be visible and not covered within
 * the ad's check size, converted from dp to px, on a required number of checks. Each passing check
 * raises impressionCount. Once the count reaches UrlUtil.getImpressionCheckCount, the ad is marked
 * impressed, a task for its type is posted, impression and bill trackers fire, and the listener is
 * told. Each run before the impression reschedules itself through HtmlAd.scheduleCheck, and once
 * impressed is set a run does nothing.
 */
package com.tornerel.tax.ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastTracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionChecker implements Runnable {
    public final HtmlAd ad;
    public final ViewGroup container;

    public ImpressionChecker(HtmlAd ad, ViewGroup container) {
        this.ad = ad;
        this.container = container;
    }

    @Override
    public void run() {
        // This result is used only for the log line; the branch below runs the visibility check
        // again.
        boolean visibleForDuration = HtmlAd.isVisible(ad, (View) container);

        LogUtil.d("tornerel",
                "checkVisible: " + visibleForDuration + "," + ad.checkWidthDp + "," + ad.checkHeightDp + "," + UrlUtil.isViewCovered(container, ad.adModel, UrlUtil.dpToPx(container.getContext(), ad.checkWidthDp), UrlUtil.dpToPx(container.getContext(), ad.checkHeightDp)));
        if (!ad.impressed) {
            if (HtmlAd.isVisible(ad, (View) container)) {
                if (!UrlUtil.isViewCovered(container, ad.adModel, UrlUtil.dpToPx(container.getContext(), ad.checkWidthDp), UrlUtil.dpToPx(container.getContext(), ad.checkHeightDp))) {
                    // impressionCount is never reset in this class, so passing checks need not be
                    // consecutive: with a required count of 3, runs that pass, fail, pass, pass
                    // mark the ad impressed on the fourth run.
                    ad.impressionCount++;
                    if (ad.impressionCount >= UrlUtil.getImpressionCheckCount(ad.adModel)) {
                        HtmlAd.setImpressed(ad, true);
                        LogUtil.d("tornerel", "onImpression");
                        // The follow-up task depends on adType, matched ignoring case. The html
                        // and link types post a task only for creativeType 7 when no
                        // pendingHtmlTask exists, and any other type posts nothing.
                        if ("vast".equalsIgnoreCase(ad.adType)) {
                            AdThreads.post(new VastImpressionTask(ad));
                        } else if ("native".equalsIgnoreCase(ad.adType)) {
                            try {
                                ArrayList<View> list = new ArrayList<>();
                                ad.collectClickViews(ad.contentView, list);
                                AdThreads.post(new ClickRegisterTask(ad, ad.contentView, list));
                            } catch (Exception e) {
                                // A failure while collecting or posting click views is only
                                // logged, so tracker reporting below still runs.
                                Log.v("", "register view click exception:" + e);
                            }
                        } else if ("html".equalsIgnoreCase(ad.adType)) {
                            AdResponse.AdItem adItem = ad.adItem;
                            if (adItem != null && adItem.creativeType == 7 && ad.pendingHtmlTask == null) {
                                AdThreads.post(new HtmlImpressionTask(ad));
                            }
                        } else if ("link".equalsIgnoreCase(ad.adType)) {
                            AdResponse.AdItem adItem = ad.adItem;
                            if (adItem != null && adItem.creativeType == 7 && ad.pendingHtmlTask == null) {
                                AdThreads.post(new HtmlImpressionTask(ad));
                            }
                        }

                        // impression trackers are reported only once
                        if (!ad.impressionReported && ad.adItem != null) {
                            ArrayList<String> list = new ArrayList<>();
                            AdResponse.AdItem adItem = ad.adItem;
                            if (adItem != null) {
                                list.addAll(adItem.impressionUrls);
                            }
                            Tracker.fireUrls(TorneRelAds.getContext(), list, "", "", ad.trackingId, "1");
                            ArrayList<String> vastUrls = new ArrayList<>();
                            VastConfig vastConfig = ad.vastConfig;
                            if (vastConfig != null) {
                                for (VastTracker tracker : vastConfig.getImpressionTrackers()) {
                                    vastUrls.add(tracker.getContent());
                                }
                            }
                            Tracker.fireUrls(TorneRelAds.getContext(), vastUrls, "", "", ad.trackingId, "2");
                            JSONObject object = new JSONObject();
                            // html_imp_load is attached only for html and link ads; every other
                            // type sends an empty JSON object.
                            if ("html".equalsIgnoreCase(ad.adType) || "link".equalsIgnoreCase(ad.adType)) {
                                try {
                                    object.put("html_imp_load", ad.htmlImpLoad);
                                } catch (JSONException e) {}
                            }
                            Tracker.reportEvent(TorneRelAds.getContext(), Tracker.getImpressionEvent(ad.adItem), "", 0L, ad.adModel, object, null, ad.trackingId);
                            ad.impressionReported = true;
                            SdkManager.getInstance().getImpressionStore().add("", ad.impressionKey);
                        }

                        // bill trackers are reported only once
                        if (!ad.billReported && ad.adItem != null) {
                            // Bill URLs fire with the ad-bill and bill labels, and the BILL event
                            // carries the same html_imp_load extra as the impression event.
                            Tracker.fireUrls(TorneRelAds.getContext(), ad.adItem.billUrls, "ad-bill", "bill", ad.trackingId, "1");
                            JSONObject object = new JSONObject();
                            if ("html".equalsIgnoreCase(ad.adType) || "link".equalsIgnoreCase(ad.adType)) {
                                try {
                                    object.put("html_imp_load", ad.htmlImpLoad);
                                } catch (JSONException e) {}
                            }
                            Tracker.reportEvent(TorneRelAds.getContext(), ad.adItem.billEvent, "BILL", 0L, ad.adModel, object, null, ad.trackingId);
                            ad.billReported = true;
                        }

                        if (ad.listener != null) {
                            ad.listener.onAdImpression();
                        }

                        // Only vast and native ads get a PostImpressionTask.
                        if ("vast".equalsIgnoreCase(ad.adType) || "native".equalsIgnoreCase(ad.adType)) {
                            AdThreads.post(new PostImpressionTask(ad));
                        }

                        // The run scheduled here sees impressed set and ends without scheduling
                        // another.
                        HtmlAd.scheduleCheck(ad, container);
                        return;
                    }
                    // There are not yet enough passing checks, so the next scheduled run continues
                    // the count.
                    HtmlAd.scheduleCheck(ad, container);
                    return;
                }
            }

            // Reached when the container is not visible or is covered.
            HtmlAd.scheduleCheck(ad, container);
        }
    }

}
