/*
 * Creates a native display measurement session for a VideoAd's request and stores the session and
 * its media session on the ad. The container is registered first, then each non-null view from the
 * supplied list, before the session is started and a loaded event reported. A null session skips
 * all steps. Any Throwable is logged under the TaxBaseImp tag and forwarded to the ad's callback.
 */
package com.tornerel.tax.ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;

import java.util.ArrayList;
import java.util.Iterator;

public class NativeSessionTask implements Runnable {
    public final VideoAd owner;
    public final ViewGroup container;
    /**
     * This is a raw list and each element is cast to View, so a non-View element throws
     * ClassCastException, which the catch reports through the callback.
     */
    public final ArrayList views;

    public NativeSessionTask(VideoAd owner, ViewGroup container, ArrayList views) {
        this.owner = owner;
        this.container = container;
        this.views = views;
    }

    @Override
    public void run() {
        boolean debug = false;
        try {
            owner.adSession = AdHelper.createNativeSession(TorneRelAds.getContext(), null,
                    CreativeType.NATIVE_DISPLAY, owner.adRequest,
                    owner.callback, debug);
            if (owner.adSession != null) {
                owner.mediaSession = AdHelper.createMediaSession(owner.adSession, owner.callback, debug);
                AdHelper.registerView(owner.adSession, container, owner.callback, debug);
                // A null list registers only the container, and null entries inside the list are
                // skipped.
                if (views != null) {
                    Iterator it = views.iterator();
                    while (it.hasNext()) {
                        View view = (View) it.next();
                        if (view != null) {
                            AdHelper.registerView(owner.adSession, view, owner.callback, debug);
                        }
                    }
                }
                // Every view is registered before the start call, so all of them are attached when
                // the session begins.
                AdHelper.startSession(owner.adSession, owner.callback, debug);
                AdHelper.reportLoaded(owner.mediaSession, owner.callback, debug);
            }

        } catch (Throwable e) {
            Log.d("TaxBaseImp", "createSession failed", e);
            AdCallback callback = owner.callback;
            if (callback != null) {
                callback.onError(e.getMessage(), debug);
            }
        }
    }
}
