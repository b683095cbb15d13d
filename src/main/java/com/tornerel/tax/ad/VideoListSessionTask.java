/*
 * Sets up open measurement for whichever of the two videos on a video list screen is current, for
 * vast ads only. For index 0 or 1 it creates an ad session from that video's VAST config and
 * derives ad events and media events from it. It binds them to the matching media view, registers
 * the ad container, starts the session, and then reports loaded and media start. The results are
 * stored on the activity, where VideoListEventTask later uses the ad events for impressions. Any
 * other index does nothing, and any Throwable is logged and reported to the listener.
 */
package com.tornerel.tax.ad;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TaxVideoListActivity;

public class VideoListSessionTask implements Runnable {
    public final TaxVideoListActivity activity;

    public VideoListSessionTask(TaxVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if ("vast".equalsIgnoreCase(activity.adFormat)) {
            // currentIndex picks which set of first/second fields gets filled; apart from those
            // fields, the two branches are the same.
            if (activity.currentIndex == 0) {
                activity.firstAdSession = AdHelper.createAdSession(TorneRelAds.getContext(), null, CreativeType.VIDEO, activity.firstVastConfig,
                        activity.adEventListener, false);
                // If no session was created, all further tracking for this video is skipped, and
                // its events fields keep their previous values.
                if (activity.firstAdSession != null) {
                    activity.firstAdEvents = AdHelper.createAdEvents(activity.firstAdSession, activity.adEventListener, false);
                    activity.firstMediaEvents = AdHelper.createMediaEvents(activity.firstAdSession, activity.adEventListener, false);

                    // Without a media view the session is still started, but setOmidSession and
                    // media start tracking are skipped for this video.
                    if (activity.firstMediaView != null) {
                        activity.firstMediaView.setOmidSession(activity.firstAdSession, activity.firstMediaEvents);
                    }
                    // Both videos register the same shared adContainer as their ad view.
                    AdHelper.registerAdView(activity.firstAdSession, activity.adContainer, activity.adEventListener, false);

//                    Start the ad session
                    AdHelper.startAdSession(activity.firstAdSession, activity.adEventListener, false);

                    // Marks the video as skippable after the activity's skipOffset, with autoplay
                    // on and a standalone position. Both videos use the same properties.
                    VastProperties vProperty = VastProperties.createVastPropertiesForSkippableMedia(
                            activity.skipOffset, true, Position.STANDALONE);
                    AdHelper.trackLoaded(activity.firstAdEvents, vProperty, activity.adEventListener, false);

                    if (activity.firstMediaView != null) {
                        // The volume argument is 1 when not muted and 0 when muted. The duration
                        // is read from the media view at this moment.
                        AdHelper.trackMediaStart(activity.firstMediaEvents, activity.firstAdSession, activity.firstMediaView.getDuration(),
                                (!activity.isMuted) ? 1 : 0, activity.adEventListener, false);
                    }
                }
            } else if (activity.currentIndex == 1) {

                activity.secondAdSession = AdHelper.createAdSession(TorneRelAds.getContext(), null, CreativeType.VIDEO,
                        activity.secondVastConfig, activity.adEventListener, false);

                if (activity.secondAdSession != null) {
                    activity.secondAdEvents = AdHelper.createAdEvents(activity.secondAdSession, activity.adEventListener, false);
                    activity.secondMediaEvents = AdHelper.createMediaEvents(activity.secondAdSession, activity.adEventListener, false);

                    if (activity.secondMediaView != null) {
                        activity.secondMediaView.setOmidSession(activity.secondAdSession, activity.secondMediaEvents);
                    }
                    AdHelper.registerAdView(activity.secondAdSession, activity.adContainer, activity.adEventListener, false);

                    // Start the ad session
                    AdHelper.startAdSession(activity.secondAdSession, activity.adEventListener, false);

                    VastProperties vProperty = VastProperties.createVastPropertiesForSkippableMedia(
                            activity.skipOffset, true, Position.STANDALONE);
                    AdHelper.trackLoaded(activity.secondAdEvents, vProperty, activity.adEventListener, false);

                    if (activity.secondMediaView != null) {
                        AdHelper.trackMediaStart(activity.secondMediaEvents, activity.secondAdSession, activity.secondMediaView.getDuration(),
                                (!activity.isMuted) ? 1 : 0, activity.adEventListener, false);
                    }

                }
            }
            }
        } catch (Throwable e) {
            // Both branches share this handler, so a failure partway through leaves the earlier
            // fields set. For example, a session may be created but never started.
            Log.d("TaxVideoListActivity", "createSession failed", e);
            AdEventListener adEventListener = activity.adEventListener;
            if (adEventListener != null) {
                adEventListener.reportError(e.getMessage(), false);
            }
        }
    }
}
