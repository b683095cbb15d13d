/*
 * Creates the Open Measurement video session for an HtmlAd from its VAST ad and stores the session
 * and event objects on the ad. It hands them to the media view, registers the ad model as the
 * measured view, starts the session and sends an impression. Helper calls get the flag false. Any
 * throwable is logged and passed to onError.
 */
package com.tornerel.tax.ad;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;

public class VideoSessionTask implements Runnable {
    public final HtmlAd target;

    public VideoSessionTask(HtmlAd target) {
        this.target = target;
    }

    @Override
    public void run() {
        try {
            target.videoSession = AdHelper.createAdSession(TorneRelAds.getContext(),
                    null, CreativeType.VIDEO, target.vastAd,
                    target.eventListener, false);
            // A null session stops the flow and leaves adEvents and mediaEvents unchanged.
            if (target.videoSession != null) {
                target.adEvents = AdHelper.createAdEvents(target.videoSession,
                        target.eventListener, false);
                target.mediaEvents = AdHelper.createMediaEvents(target.videoSession,
                        target.eventListener, false);
                // The media view is given the session only when it exists; registration, start and
                // impression run either way.
                if (target.mediaView != null) {
                    target.mediaView.init(target.videoSession, target.mediaEvents);
                }
                AdHelper.registerAdView(target.videoSession, target.adModel,
                        target.eventListener, false);
                AdHelper.startSession(target.videoSession, target.eventListener,
                        false);
                AdHelper.sendImpression(target.adEvents, target.eventListener,
                        false);
            }
        } catch (Throwable th) {
            Log.d("TaxBaseImp", "createSession failed", th);
            if (target.eventListener != null) {
                target.eventListener.onError(th.getMessage(), false);
            }
        }
    }
}
