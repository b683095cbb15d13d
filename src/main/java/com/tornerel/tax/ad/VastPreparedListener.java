/*
 * Reports the outcome of preparing one VAST video for an AdLoader, identified by a zero-based
 * stage, and signals that the load has finished. A prepared config counts as usable only when it
 * has a disk media file URL; otherwise the load is recorded as failed. In both cases it reports
 * timing and retry counts to the owner's AdCallback, writes the shared success flag and result
 * reference, and then calls onComplete on finishCallback.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VastPreparedListener implements VastManager.VastManagerListener {
    public final AdLoader owner;
    public final long startTime;
    public final int stage;
    /**
     * Shared with the caller, which reads it together with result once onComplete fires, so both
     * are always written before that call.
     */
    public final AtomicBoolean success;
    public final AtomicReference result;
    public final AdLoader.AdLoadListener finishCallback;

    public VastPreparedListener(AdLoader loader, long startTs, int index, AtomicBoolean success, AtomicReference ref, AdLoader.AdLoadListener cb) {
        this.owner = loader;
        this.startTime = startTs;
        this.stage = index;
        this.success = success;
        this.result = ref;
        this.finishCallback = cb;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig cfg, AdError2 error, long elapsedTime) {
        LogUtil.sensitiveD("TaxBaseImp", "onVastVideoConfigurationPrepared " + (cfg == null ? "null" : cfg.toJsonString()));
        // A config with no local media file is handled the same as a null config.
        if (cfg == null || TextUtils.isEmpty(cfg.getDiskMediaFileUrl())) {
            AdCallback cb = owner.callback;
            if (cb != null) {
                // A null config reports 0 retries; otherwise the retried count plus one, so 2
                // retries reports 3.
                int retries = (cfg == null) ? 0 : cfg.getDownloadRetriedCount() + 1;
                cb.report(1, System.currentTimeMillis() - startTime, retries, error.getCode(), error.getMessageCompatibility(true), elapsedTime, stage + 1);
            }
            // The finally block makes sure onComplete runs even if writing the shared state
            // throws; finishCallback must be a LoadFinishNotifier, or the cast throws
            // ClassCastException.
            try {
                success.set(false);
                result.set(error);
            } finally {
                ((LoadFinishNotifier) finishCallback).onComplete();
            }
        } else {
            // The config is kept on the owner before reporting, so it is there by the time
            // onComplete runs.
            owner.configs.add(cfg);
            AdCallback cb;
            // Only stages 0 and 1 send a success report; later stages skip straight to the shared
            // state.
            if (stage == 0) {
                cb = owner.callback;
                if (cb != null) {
                    int retries = cfg.getDownloadRetriedCount() + 1;
                    // A cached file reports 0 retries; otherwise 1 retry made reports 2.
                    int retryInc = cfg.isDownloadFromCache() ? 0 : retries;
                    cb.report(1, System.currentTimeMillis() - startTime, retryInc, AdError2.SUCCESS.getCode(), "",
                            elapsedTime, stage + 1);
                }
            } else if (stage == 1) {
                cb = owner.callback;
                if (cb != null) {
                    int retries = cfg.getDownloadRetriedCount() + 1;
                    int retryInc = cfg.isDownloadFromCache() ? 0 : retries;
                    cb.report(1, System.currentTimeMillis() - startTime, retryInc, AdError2.SUCCESS.getCode(), "",
                            elapsedTime, stage + 1);
                }
            }

            try {
                success.set(true);
                // The passed error is stored even on success, so callers must check success rather
                // than whether result is null.
                result.set(error);
            } finally {
                ((LoadFinishNotifier) finishCallback).onComplete();
            }
        }
    }

    @Override
    public void onVastVideoDownloadStart() {
        AdCallback cb = owner.callback;
        if (cb != null) {
            // The stage is sent one-based, so stage 0 reports 1.
            cb.reportStage(new int[]{1, stage + 1});
        }
    }

    @Override
    public void onVastVideoDownloadResult(boolean isSuccess, VastConfig cfg, AdError2 error) {
    }
}
