/*
 * Relays VAST video preparation and download events for an ad. Download start and preparation
 * results go to the ad's step callback as step 1. The download result stores the config on the ad
 * and informs its listener.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

public class VastListener implements VastManager.VastManagerListener {
  public final AdInstance ad;
  public final long startTime;

  public VastListener(AdInstance ad, long startTime) {
    this.ad = ad;
    this.startTime = startTime;
  }

  @Override public void onVastVideoConfigurationPrepared(VastConfig config, AdError2 error, long fileSize) {
    LogUtil.sensitiveD("", "onVastVideoConfigurationPrepared "
      + (config == null ? "null" : config.toJsonString()));
    // Success needs a config with a non-empty disk media file URL. The attempt count is 0 for a
    // cache hit and otherwise the retry count plus one, so 2 retries reports 3.
    if (config != null && !TextUtils.isEmpty(config.getDiskMediaFileUrl())) {
      if (ad.callback != null) {
        ad.callback.onStepFinished(
          1,
          System.currentTimeMillis() - startTime,
          config.isDownloadFromCache() ? 0 : (config.getDownloadRetriedCount() + 1),
          AdError2.SUCCESS.getCode(),
          "",
          fileSize);
      }
    } else {
      if (ad.callback != null) {
        ad.callback.onStepFinished(
          1,
          System.currentTimeMillis() - startTime,
          config != null ? (config.getDownloadRetriedCount() + 1) : 0,
          error.getCode(),
          error.getMessageCompatibility(true),
          fileSize);
      }
    }
  }

  @Override public void onVastVideoDownloadResult(boolean success, VastConfig config, AdError2 error) {
    if (success) {
      // A successful download still calls onAdLoaded(false) when the config is null or has no disk
      // media file URL.
      ad.vastConfig = config;
      if (ad.listener != null) {
        ad.listener.onAdLoaded(config != null && !TextUtils.isEmpty(config.getDiskMediaFileUrl()));
      }
    } else {
      if (ad.listener != null) {
        ad.listener.onAdLoadFailed(error);
      }
    }
  }

  @Override public void onVastVideoDownloadStart() {
    if (ad.callback != null) {
      ad.callback.onStepStarted(new int[]{1});
    }
  }
}
