/*
 * Starts rendering a banner the first time its view is laid out. It detaches itself from the tree
 * observer and marks the shared AdSessionState as rendered. It then starts loading by ad format,
 * records the render time and reports load timings to the event listener. Finally it hands the
 * banner to either the invalid-ad handler or the rendered handler. The session's isRendered flag
 * is set before any loading starts, so a later layout pass cannot render twice.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AdSessionState banner;
    public final ViewTreeObserver observer;

    public BannerLayoutListener(AdSessionState banner, ViewTreeObserver observer) {
        this.banner = banner;
        this.observer = observer;

    }

    @Override
    public void onGlobalLayout() {
//获取view的布局对象后，要移除监听 防止重复调用
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);

        }


        // A destroyed session or a missing banner view stops everything, including the timing
        // report.
        if (!banner.isDestroyed && banner.bannerView != null) {
            LogUtil.d("tornerel", "banner width= " + banner.bannerView.getWidth() + " height = " + banner.bannerView.getHeight());
            if (banner.isRendered) {
                return;
            }

            // Set before loading starts, so any later layout callback returns at the check just
            // above.
            AdSessionState.setRendered(banner, true);
            banner.prepareRender();

            // vast and native are handed to ThreadUtils to run off this thread. html and link load
            // straight into the web view. Any other format loads nothing but still goes on to the
            // load report below.
            if ("vast".equalsIgnoreCase(banner.adInfo.adFormat)) {
                ThreadUtils.execute(new BannerVastLoader(banner));
            } else if ("native".equalsIgnoreCase(banner.adInfo.adFormat)) {
                ThreadUtils.execute(new SessionCreateTask(banner));
            } else if ("html".equalsIgnoreCase(banner.adInfo.adFormat)) {
                banner.webView.loadHtmlResponse(banner.adInfo.adMarkup);
            } else if ("link".equalsIgnoreCase(banner.adInfo.adFormat)) {
                banner.webView.loadUrl(banner.adInfo.adMarkup);
            }

            banner.renderTime = System.currentTimeMillis();

            if (banner.adEventListener != null) {
                long totalLoadTime = 0;

                // A start time of 0 means it was never recorded, so the elapsed time stays 0
                // instead of the time since the epoch; requestStartTime below is treated the same
                // way.
                if (banner.loadStartTime != 0) {
                    totalLoadTime = System.currentTimeMillis() - banner.loadStartTime;
                }

                long withoutCacheLoadTime = 0;

                if (banner.requestStartTime != 0) {
                    withoutCacheLoadTime = System.currentTimeMillis() - banner.requestStartTime;
                }

                JSONObject jsonObject = new JSONObject();

                // Only vast ads add extras. res_ready is 1 when the video config has a non-empty
                // disk media file URL, and 0 otherwise. A JSON failure leaves the object partly
                // filled and is ignored.
                if ("vast".equalsIgnoreCase(banner.adInfo.adFormat)) {

                    try {

                        if (banner.vastVideoConfig != null && !TextUtils.isEmpty(banner.vastVideoConfig.getDiskMediaFileUrl())) {
                            jsonObject.put("res_ready", 1);
                        } else {
                            jsonObject.put("res_ready", 0);
                        }

                        jsonObject.put("bg_dl_enable", (banner.backgroundDownload) ? 1 : 0);
                    } catch (Exception e) {

                    }
                }
                // Always reported as a success with an empty message, whatever the format and even
                // if nothing was loaded.
                banner.adEventListener.reportLoadResult(totalLoadTime, withoutCacheLoadTime, false, AdError2.SUCCESS.getCode(),
                        "", false, jsonObject);
            }

            // The invalid check runs after the load report, so an invalid ad is still reported as
            // loaded before handleInvalidAd runs.
            if (TaxUtils.isInvalid(banner.adResponse)) {
                banner.handleInvalidAd();
            } else {
                banner.onBannerRendered(banner.bannerView);

            }
        }

    }

}
