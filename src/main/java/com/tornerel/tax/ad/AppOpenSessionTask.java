/*
 * Builds a native display measurement session for an app-open activity and stores it and its media
 * session on that activity. The order is create, media session, register the root view, start,
 * report loaded; a null session skips the rest. Any Throwable is logged and passed to the
 * activity's callback. No impression is reported here.
 */
package com.tornerel.tax.ad;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.AppOpenNativeAdActivity;

public class AppOpenSessionTask implements Runnable {
    public final AppOpenNativeAdActivity activity;

    public AppOpenSessionTask(AppOpenNativeAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean debug = false;
        try {
            activity.adSession = AdHelper.createNativeSession(TorneRelAds.getContext(), null,
                    CreativeType.NATIVE_DISPLAY, activity.placement,
                    activity.callback, false);
            if (activity.adSession != null) {
                // The media session is created before the view is registered and the session
                // started, whereas AdRenderTask creates it after start.
                activity.mediaSession = AdHelper.createMediaSession(activity.adSession, activity.callback, debug);
                AdHelper.registerView(activity.adSession, activity.rootView, activity.callback, debug);
                AdHelper.startSession(activity.adSession, activity.callback, debug);
                AdHelper.reportLoaded(activity.mediaSession, activity.callback, debug);
            }

        } catch (Throwable e) {
            Log.d("AppOpenNativeAdActivity", "createSession failed", e);
            AdCallback callback = activity.callback;
            if (callback != null) {
                callback.onError(e.getMessage(), debug);
            }
        }
    }
}
