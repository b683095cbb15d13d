/*
 * Sets up an Open Measurement session for a VAST app-open ad, reading and writing the
 * AppOpenAdActivity's fields directly. It does nothing for other ad formats. The session is video
 * or native display, depending on whether a media file is on disk. Once the session exists, its
 * events are created, the container is registered, obstructions are added, the session is started
 * and a loaded event is sent. Any throwable is logged and, when there is a listener, its message
 * is reported instead of escaping the runnable.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.AppOpenAdActivity;

public class AppOpenVastSessionTask implements Runnable {
    public final AppOpenAdActivity activity;

    public AppOpenVastSessionTask(AppOpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if ("vast".equalsIgnoreCase(activity.adFormat)) {
            boolean containsVideo = false;
            // Counts as video only when the config has a non-empty disk file path; a missing file
            // is measured as display.
            if (activity.vastVideoConfig != null && !TextUtils.isEmpty(activity.vastVideoConfig.getDiskMediaFileUrl())) {
                containsVideo = true;
            }
            activity.adSession = AdHelper.createAdSession(TorneRelAds.getContext(), null, (containsVideo) ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY,
                    activity.vastVideoConfig, activity.adEventListener, false);
            // A null session leaves adEvents and mediaEvents unset and skips every step below.
            if (activity.adSession != null) {
                activity.adEvents = AdHelper.createAdEvents(activity.adSession, activity.adEventListener, false);
                activity.mediaEvents = AdHelper.createMediaEvents(activity.adSession, activity.adEventListener, false);
                if (containsVideo && activity.mediaView != null) {
                    activity.mediaView.setOmidSession(activity.adSession, activity.mediaEvents);
                }
                AdHelper.registerAdView(activity.adSession, activity.adContainer, activity.adEventListener, false);

                AppOpenAdActivity.addFriendlyObstructions(activity);
                // Start the ad session
                AdHelper.startAdSession(activity.adSession, activity.adEventListener, false);

                if (containsVideo) {
                    // Describes the media as skippable after skipSeconds, autoplaying, in a
                    // standalone position.
                    VastProperties vProperty = VastProperties.createVastPropertiesForSkippableMedia(
                            Float.valueOf(activity.skipSeconds), true, Position.STANDALONE);
                    AdHelper.trackLoaded(activity.adEvents, vProperty, activity.adEventListener, false);
                } else {
                    AdHelper.trackDisplayLoaded(activity.adEvents, activity.adEventListener, false);
                }
            }
            }
        } catch (Throwable e) {
            Log.d("AppOpenAdActivity", "createSession failed", e);
            AdEventListener adEventListener = activity.adEventListener;
            if (adEventListener != null) {
                adEventListener.reportError(e.getMessage(), false);
            }
        }
    }
}
