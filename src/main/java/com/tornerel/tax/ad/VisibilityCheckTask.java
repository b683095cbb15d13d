/*
 * Polls whether an HtmlAd's container shows at least its minimum visible size, then reports play
 * and render timing once. It stops silently when the container is null or the ad is destroyed. It
 * reports when the container is detached or visible enough, and otherwise reposts itself every
 * second, so one instance can run many times until one of those outcomes.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class VisibilityCheckTask implements Runnable {
    public final HtmlAd target;

    public VisibilityCheckTask(HtmlAd target) {
        this.target = target;
    }

    @Override
    public void run() {
        HtmlAd ad = target;
        ViewGroup container = ad.container;
        if (container == null)
            return;

        if (ad.isDestroyed)
            return;

        LogUtil.d("tornerel", "checkVisible: " + HtmlAd.isViewAttached(ad, container)
                + "," + ad.minWidth
                + "," + ad.minHeight
                + "," + TaxUtils.isViewVisibleEnough(container, ad.visibilityRule
                    , TaxUtils.dpToPx(container.getContext(), ad.minWidth)
                    , TaxUtils.dpToPx(container.getContext(), ad.minHeight)));

        // minWidth and minHeight are in dp and are converted to pixels against the container's
        // context before being checked with the visibility rule.
        if (!HtmlAd.isViewAttached(ad, container)
                || TaxUtils.isViewVisibleEnough(container, ad.visibilityRule
                , TaxUtils.dpToPx(container.getContext(), ad.minWidth),
                TaxUtils.dpToPx(container.getContext(), ad.minHeight))) {
            try {
                long elapsed = 0;
                long renderElapsed = 0;
                // A zero start timestamp means that phase never started, so its elapsed time stays
                // 0 instead of becoming the current epoch time.
                if (ad.playStartMillis != 0) {
                    elapsed = System.currentTimeMillis() - ad.playStartMillis;
                }
                if (ad.loadStartMillis != 0) {
                    renderElapsed = System.currentTimeMillis() - ad.loadStartMillis;
                }

                JSONObject extraInfo = new JSONObject();
                // Only VAST ads add extras. res_ready is 1 when a local media file path exists,
                // and bg_dl_enable mirrors the background download flag.
                if ("vast".equalsIgnoreCase(ad.adType)) {
                    if (ad.vastAd != null
                            && !TextUtils.isEmpty(ad.vastAd.getDiskMediaFileUrl())) {
                        extraInfo.put("res_ready", 1);
                    } else {
                        extraInfo.put("res_ready", 0);
                    }
                    extraInfo.put("bg_dl_enable", ad.backgroundDownloadEnabled ? 1 : 0);
                }
                ad.eventListener.report(renderElapsed, elapsed, false,
                        ad.adError.getCode(),
                        ad.adError.getMessageCompatibility(true), false, extraInfo);
            } catch (Exception e) {
                // JSON or reporting failures are only logged, and the task does not repost after
                // reporting.
                LogUtil.e("tornerel", "", e);
            }
        } else {
            // still attached but not visible enough: check again later
            ThreadUtils.postDelayed(this, 1000);
        }
    }
}
