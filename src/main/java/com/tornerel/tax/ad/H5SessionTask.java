/*
 * Sets up an Open Measurement ad session for a TornerelH5Activity, choosing a video or
 * native-display flow by the activity's sessionType and storing the created session and event
 * objects back on the activity. Every helper call gets the activity's listener and the flag true.
 * The steps keep a fixed order: create the session, create the event objects, register the view,
 * start, then send loaded or impression. Any throwable is logged and passed to the listener's
 * onError.
 */
package com.tornerel.tax.ad;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TornerelH5Activity;

public class H5SessionTask implements Runnable {
    public final TornerelH5Activity activity;

    public H5SessionTask(TornerelH5Activity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        try {
            // 1: video creative, 3: native display creative
            if (activity.sessionType == 1) {
                activity.adSession = AdHelper.createAdSession(TorneRelAds.getContext(), null,
                        CreativeType.VIDEO, activity.videoAd,
                        activity.eventListener, true);
                // A null session means creation failed, and every later step needs it, so the rest
                // of the flow is skipped.
                if (activity.adSession != null) {
                    activity.adEvents = AdHelper.createAdEvents(activity.adSession,
                            activity.eventListener, true);
                    activity.mediaEvents = AdHelper.createMediaEvents(activity.adSession,
                            activity.eventListener,true);
                    AdHelper.registerAdView(activity.adSession, activity.adView,
                            activity.eventListener, true);
                    AdHelper.startSession(activity.adSession, activity.eventListener,
                            true);
                    // Skippable media gets its skip point skipOffset; other media the non-skippable
                    // properties. Autoplay is true and the position is STANDALONE.
                    VastProperties vastProperties = activity.skippable
                            ? VastProperties.createVastPropertiesForSkippableMedia(activity.skipOffset, true,
                            Position.STANDALONE)
                            : VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
                    AdHelper.sendLoaded(activity.adEvents, vastProperties,
                            activity.eventListener, true);
                }
            } else if (activity.sessionType == 3) {
                // Any sessionType other than 1 or 3 leaves the activity's session fields
                // untouched.
                activity.adSession = AdHelper.createAdSession(TorneRelAds.getContext(), null,
                        CreativeType.NATIVE_DISPLAY, activity.nativeAd,
                        activity.eventListener, true);
                if (activity.adSession != null) {
                    activity.adEvents = AdHelper.createAdEvents(activity.adSession,
                            activity.eventListener, true);
                    AdHelper.registerAdView(activity.adSession, activity.adView,
                            activity.eventListener, true);
                    AdHelper.startSession(activity.adSession, activity.eventListener,
                            true);
                    // The native flow sends an impression instead of a loaded event and creates no
                    // media events.
                    AdHelper.sendImpression(activity.adEvents, activity.eventListener,
                            true);
                }
            }
        } catch (Throwable th) {
            Log.d("TaurusxH5Activity", "createSession failed", th);
            if (activity.eventListener != null) {
                activity.eventListener.onError(th.getMessage(), true);
            }
        }
    }
}
