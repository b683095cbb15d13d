/*
 * Runs the setup of an HTML display measurement session for a shared AdSessionState and writes the
 * resulting session objects back into it. The steps go create, register the placement view, start,
 * create the media session, report loaded, then report the impression. Any Throwable is printed
 * and its message is passed to the state's callback as an error.
 */
package com.tornerel.tax.ad;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;

public class AdRenderTask implements Runnable {
    public final AdSessionState ad;

    public AdRenderTask(AdSessionState ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        boolean debug = false;
        try {
            ad.adSession = AdHelper.createHtmlSession(TorneRelAds.getContext(), ad.placement, "", CreativeType.HTML_DISPLAY, ad.callback, debug);
            // A null session skips every later step, and no error reaches the callback in that
            // case.
            if (ad.adSession != null) {
                AdHelper.registerView(ad.adSession, ad.placement, ad.callback, debug);
                AdHelper.startSession(ad.adSession, ad.callback, debug);
                ad.mediaSession = AdHelper.createMediaSession(ad.adSession, ad.callback, debug);
                AdHelper.reportLoaded(ad.mediaSession, ad.callback, debug);
                // The impression is reported only once per session.
                if (!ad.sessionStarted) {
                    // The flag is set before the impression call, so even a failing report blocks
                    // a second impression from this state.
                    ad.sessionStarted = true;
                    AdHelper.reportImpression(ad.mediaSession, ad.callback, debug);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            AdCallback callback = ad.callback;
            if (callback != null) {
                callback.onError(e.getMessage(), debug);
            }
        }
    }
}
