/*
 * Receives VAST video preparation and download results for one AdLoader. Timing is reported as
 * event 1 to the loader's event listener, and load success or failure is forwarded to its ad
 * listener. startTime, fixed at construction, is the base for every elapsed-time value. On a
 * successful download, the VastConfig is stored on the loader before onAdLoaded is called.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

/**
 * 视频下载监听器
 */
public class VastDownloadListener implements VastManager.VastManagerListener {
    public final AdLoader loader;
    public final long startTime;

    public VastDownloadListener(AdLoader loader, long startTime) {
        this.loader = loader;
        this.startTime = startTime;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig vastConfig, AdError2 error, long vastDuration) {
        LogUtil.sensitiveD("TaxBaseImp", "onVastVideoConfigurationPrepared " + (vastConfig == null ? "null" : vastConfig.toJsonString()));
        // Success requires a config with a non-empty disk media file path; anything else takes the
        // failure branch, which reads its code and message from error.
        if (vastConfig != null && !TextUtils.isEmpty(vastConfig.getDiskMediaFileUrl())) {
            if (loader.eventListener != null) {
                // The reported count is retries plus one. For example, 2 retries report 3, while a
                // cache hit reports 0.
                int retriedCount = vastConfig.getDownloadRetriedCount() + 1;
                if (vastConfig.isDownloadFromCache()) {
                    retriedCount = 0;
                }
                loader.eventListener.trackEvent(1,
                        System.currentTimeMillis() - startTime, retriedCount,
                        AdError2.SUCCESS.getCode(), "", vastDuration);
            }
        } else {
            if (loader.eventListener != null) {
                // A null config reports a count of 0.
                int retriedCount = vastConfig == null ? 0 : vastConfig.getDownloadRetriedCount() + 1;
                loader.eventListener.trackEvent(1,
                        System.currentTimeMillis() - startTime, retriedCount,
                        error.getCode(), error.getMessageCompatibility(true), vastDuration);
            }
        }
    }

    @Override
    public void onVastVideoDownloadResult(boolean result, VastConfig vastConfig, AdError2 error) {
        if (result) {
            // The config is stored before the listener is notified, so the listener can read it
            // from the loader.
            loader.vastConfig = vastConfig;
            if (loader.adListener != null) {
                // The flag passed is whether a local media path exists, so a successful result
                // with an empty path reports loaded with false.
                loader.adListener.onAdLoaded(vastConfig != null && !TextUtils.isEmpty(vastConfig.getDiskMediaFileUrl()));
            }
        } else {
            if (loader.adListener != null) {
                loader.adListener.onAdLoadFailed(error);
            }
        }
    }

    @Override
    public void onVastVideoDownloadStart() {
        if (loader.eventListener != null) {
            // Signals the start of event 1 as a one-element array.
            loader.eventListener.trackEvents(new int[]{1});
        }
    }
}
