/*
 * Receives the result of an ad image load and reports it to the ad's step callback as step 2, with
 * the time elapsed since startTime. It then tells the ad's listener whether the ad loaded or
 * failed.
 */
package com.tornerel.tax.ad;

import android.graphics.Bitmap;

public class BitmapLoadCallback implements ImageLoader.BitmapCallback {
    public final AdInstance ad;
    public final long startTime;

    public BitmapLoadCallback(AdInstance ad, long startTime) {
        this.ad = ad;
        this.startTime = startTime;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, AdError2 error) {
        if (ad.callback != null) {
             ad.callback.onStepFinished(2, System.currentTimeMillis() - startTime, 1, bitmap != null ? AdError2.SUCCESS.getCode() : error.getCode(), error.getMessageCompatibility(true), 0L);
        }
        if (bitmap != null) {
            if (ad.listener != null) {
                ad.listener.onAdLoaded(true);
            }
        }else{
            if (ad.listener != null) {
                ad.listener.onAdLoadFailed(error);
            }
        }
    }
}
