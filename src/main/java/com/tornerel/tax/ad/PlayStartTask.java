/*
 * Runnable that starts playback of an HtmlAd when it is run. It refreshes the ad's state, then
 * picks a path by ad type: VAST video, showing the web view, or only signalling start. After that
 * it schedules a VisibilityCheckTask on the main thread, marks the ad as started and begins the
 * container visibility check. It reads and writes the HtmlAd's fields directly, so those fields
 * must already be filled in.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.tax.api.TorneRelInstreamAds;

public class PlayStartTask implements Runnable {
    public final HtmlAd target;

    public PlayStartTask(HtmlAd target) {
        this.target = target;
    }

    @Override
    public void run() {
        HtmlAd ad = target;
        ad.updateState();
        // Because && binds tighter than ||, the body runs for every non-overlay type, but for
        // PLAY_OVERLAY only when adType is neither html nor link. For example, an overlay html ad
        // skips straight to the visibility steps below.
        if (ad.container != null && ad.adModel != null
                && (ad.getInstreamType() != TorneRelInstreamAds.InstreamTypes.PLAY_OVERLAY
                || !"html".equalsIgnoreCase(ad.adType)
                && !"link".equalsIgnoreCase(ad.adType))) {

            boolean sendPlayStateChanged = true;

            if ("vast".equalsIgnoreCase(ad.adType) && ad.mediaView != null) {
                ad.playCallback.onPlayStart();
                if (ad.vastAd != null) {
                    ad.overlayLayout.setVisibility(View.VISIBLE);

                    // An empty disk URL means there is no local media file yet. With background
                    // download on, playback is put off to a delayed handler message and the
                    // play-state notification is suppressed here; with it off, the ad ends with a
                    // no-media error.
                    if (TextUtils.isEmpty(ad.vastAd.getDiskMediaFileUrl())) {
                        if (ad.backgroundDownloadEnabled) {
                            if (ad.eventListener != null) {
                                ad.eventListener.onPlayReady();
                            }
                            ad.waitingForDownload = true;
                            ad.handler.sendEmptyMessageDelayed(2, 200);
                            sendPlayStateChanged = false;
                        } else {
                            ad.adError = AdError2.AD_VIDEO_WITH_NO_MEDIA;
                            ad.playCallback.onPlayEnd();
                        }
                    } else {
                        // When the media view is already prepared, play() starts at once;
                        // otherwise only the auto-play flag is set here.
                        ad.startPlayback(ad.getInstreamType());

                        ad.mediaView.setIsAutoPlay(true);
                        if (ad.mediaView.isPrepared) {
                            ad.mediaView.play();
                        }
                    }
                } else {
                    ad.adError = AdError2.AD_CONTENT_PARSE_FAILED;
                    ad.playCallback.onPlayEnd();
                }
            } else if ("native".equalsIgnoreCase(ad.adType)) {
                ad.playCallback.onPlayStart();
            } else if ("html".equalsIgnoreCase(ad.adType)) {
                ad.showWebView();
                ad.playCallback.onPlayStart();
            } else if ("link".equalsIgnoreCase(ad.adType)) {
                ad.showWebView();
                ad.playCallback.onPlayStart();
            }
            if (sendPlayStateChanged) {
                ad.notifyPlayState();
            }
        }

        // These steps run whatever the type branch did, including when the guard above failed.
        ThreadUtils.runOnMainThread(new VisibilityCheckTask(ad));

        HtmlAd.setPlayStarted(target, true);
        ViewGroup container = ad.container;

        if (container != null) {
            HtmlAd.startVisibilityCheck(target, container);
        }
    }
}
