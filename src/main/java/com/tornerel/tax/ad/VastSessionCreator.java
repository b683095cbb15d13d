/*
 * Builds and starts the Open Measurement ad session for a VAST ad shown in TaxVideoActivity,
 * reading and writing that activity's fields. When run, it creates the session, then its ad and
 * media events, hooks in the video player and ad view, starts the session and finally fires the
 * loaded event, in that order. Any other ad type leaves the activity untouched, and any throwable
 * is logged and passed to the activity's reporter.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TaxVideoActivity;

public class VastSessionCreator implements Runnable {
    public final TaxVideoActivity activity;

    public VastSessionCreator(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if ("vast".equalsIgnoreCase(activity.adType)) {
                // The ad counts as video only when a config exists and its disk media file URL is
                // non-empty; otherwise the session is native display and no media events reach the
                // player.
                boolean hasVideo = activity.vastVideoConfig != null && !TextUtils.isEmpty(activity.vastVideoConfig.getDiskMediaFileUrl());
                activity.adSession = AdHelper.createAdSession(TorneRelAds.getContext(),
                        null,
                        hasVideo? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY,
                        activity.vastVideoConfig, activity.omReporter, false);

                if (activity.adSession != null) {
                    // The events are created and the view is registered before startSession,
                    // because OMID expects them in place before the session starts.
                    activity.adEvents = AdHelper.createAdEvents(activity.adSession, activity.omReporter, false);
                    activity.mediaEvents = AdHelper.createMediaEvents(activity.adSession, activity.omReporter, false);
                    if (hasVideo && activity.videoPlayer != null) {
                        activity.videoPlayer.attachOmSession(activity.adSession, activity.mediaEvents);
                    }

                    AdHelper.registerAdView(activity.adSession, activity.adView, activity.omReporter, false);
                    TaxVideoActivity.prepareOmSession(activity);

                    AdHelper.startSession(activity.adSession, activity.omReporter, false);

                    if (hasVideo) {
                        // With a skipTime of 5, this passes 5.0 seconds as the skip offset, with
                        // autoplay set to true and a standalone position.
                        VastProperties properties = VastProperties.createVastPropertiesForSkippableMedia(
                                (float) activity.skipTime,
                                true, Position.STANDALONE);
                        AdHelper.fireLoadedWithProperties(activity.adEvents, properties, activity.omReporter, false);
                    } else {
                        AdHelper.fireLoaded(activity.adEvents, activity.omReporter, false);
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.d("TaxVideoActivity", "createSession failed", throwable);
            if (activity.omReporter != null) {
                activity.omReporter.reportError(throwable.getMessage(), false);
            }
        }
    }
}
