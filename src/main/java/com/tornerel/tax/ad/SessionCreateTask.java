/*
 * Sets up a native-display measurement session for the views and callback held in an
 * AdSessionState, storing the session and media session back on that holder. The holder's fields
 * are written in order: session first, then mediaSession, with registration and start only if a
 * session was created.
 */
package com.tornerel.tax.ad;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;

public class SessionCreateTask implements Runnable {
    public final AdSessionState holder;

    public SessionCreateTask(AdSessionState holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.session = AdHelper.createSession(TorneRelAds.getContext(), null,
                    CreativeType.NATIVE_DISPLAY, holder.adView, holder.callback, false);
            // A null session skips setup, leaving mediaSession unset.
            if (holder.session != null) {
                holder.mediaSession = AdHelper.createMediaSession(holder.session,
                        holder.callback, false);
                AdHelper.registerView(holder.session, holder.container, holder.callback, false);
                AdHelper.startSession(holder.session, holder.callback, false);
                AdHelper.attachCallback(holder.mediaSession, holder.callback, false);
            }
        } catch (Throwable err) {
            Log.d("TaxBaseImp", "createSession failed", err);
            if (holder.callback != null) {
                holder.callback.onError(err.getMessage(), false);
            }
        }
    }
}
