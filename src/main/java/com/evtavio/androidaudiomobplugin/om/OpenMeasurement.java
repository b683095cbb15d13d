/*
 * Wraps the Open Measurement session life cycle in calls that return false instead of throwing.
 * partner, set by a successful start, gates vendor registration and measurement. The vendor list
 * grows with each registration and is handed to every new session. adSession being non-null marks
 * an open measurement and blocks a second one, while mediaEvents being non-null is what allows
 * recordEvent. Failures reported by the SDK are logged under TAG and leave the stored state as it
 * was.
 */
package com.evtavio.androidaudiomobplugin.om;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.themonetizr.Omid;
import com.iab.omid.library.themonetizr.adsession.AdEvents;
import com.iab.omid.library.themonetizr.adsession.AdSession;
import com.iab.omid.library.themonetizr.adsession.AdSessionConfiguration;
import com.iab.omid.library.themonetizr.adsession.AdSessionContext;
import com.iab.omid.library.themonetizr.adsession.CreativeType;
import com.iab.omid.library.themonetizr.adsession.ImpressionType;
import com.iab.omid.library.themonetizr.adsession.Owner;
import com.iab.omid.library.themonetizr.adsession.Partner;
import com.iab.omid.library.themonetizr.adsession.VerificationScriptResource;
import com.iab.omid.library.themonetizr.adsession.media.MediaEvents;
import com.iab.omid.library.themonetizr.adsession.media.Position;
import com.iab.omid.library.themonetizr.adsession.media.VastProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures the audio ad through the Open Measurement SDK. start activates it with the OM service script;
 * registerVerificationNode adds one verification vendor of the next ad; startMeasurement opens the session of one
 * play, with an ad view of the ad's size; recordEvent sends the playback events; stopMeasurement ends the session
 * and drops the vendors. Each returns false where its step did not happen.
 */
public class OpenMeasurement
{
    private static final String TAG = "OpenMeasurement";
    private static final String PARTNER_NAME = "Evtavio";
    /**
     * Name and version the integration reports to the OM SDK as its partner.
     */
    private static final String PARTNER_VERSION = "1.0";

    /** The event ids of recordEvent. */
    public static final int EVENT_FIRST_QUARTILE = 0;
    public static final int EVENT_MIDPOINT = 1;
    public static final int EVENT_THIRD_QUARTILE = 2;
    public static final int EVENT_COMPLETE = 3;
    public static final int EVENT_PAUSE = 4;
    public static final int EVENT_RESUME = 5;
    public static final int EVENT_SKIPPED = 6;

    /**
     * Used only as the context for the ad view built in startMeasurement.
     */
    private Activity activity;
    private Partner partner;
    private String omSdkJs;
    /**
     * Cleared only by stopMeasurement, so vendors registered before a failed startMeasurement stay
     * for the next attempt.
     */
    private final List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
    private AdSession adSession;
    private MediaEvents mediaEvents;

    public boolean start(Activity activity, String omSdkJs)
    {
        // A null or empty service script is rejected before the SDK is touched, and nothing is
        // stored.
        if (omSdkJs == null || omSdkJs.isEmpty()) return false;
        try {
            // Activation happens once per process; later calls to start only recreate the partner
            // and replace the activity and script.
            if (!Omid.isActive()) Omid.activate(activity.getApplicationContext());
            partner = Partner.createPartner(PARTNER_NAME, PARTNER_VERSION);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "OM SDK activation failed: " + e.getMessage());
            return false;
        }
        // Stored only after activation succeeded, so a failed start keeps any previous activity
        // and script.
        this.activity = activity;
        this.omSdkJs = omSdkJs;
        return true;
    }

    /** The verification node's notes carry the URL of its verification script. */
    public boolean registerVerificationNode(String verificationVendorKey, String verificationParameters, String verificationNotes)
    {
        // start must have succeeded first.
        if (partner == null) return false;
        try {
            // The notes are parsed as a URL; a malformed one throws MalformedURLException, so
            // nothing is added and the call returns false.
            verificationScriptResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    verificationVendorKey, new URL(verificationNotes), verificationParameters));
            return true;
        } catch (MalformedURLException | IllegalArgumentException e) {
            Log.w(TAG, "Verification node not registered: " + e.getMessage());
            return false;
        }
    }

    /**
     * position is the ad's place in the content: 0 pre-roll, 1 mid-roll, 2 post-roll, 3 standalone. volume is from
     * 0 to 1. One measurement runs at a time.
     */
    public boolean startMeasurement(float duration, int position, float volume, int adWidth, int adHeight)
    {
        // A second start while a session is open returns false; stopMeasurement must come first.
        if (partner == null || adSession != null) return false;
        // position indexes Position.values() in declaration order; a value such as -1 or 4 is
        // rejected before any session is created.
        if (position < 0 || position >= Position.values().length) return false;
        AdSession session = null;
        try {
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.AUDIO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(
                    partner, omSdkJs, verificationScriptResources, null, null);
            session = AdSession.createAdSession(configuration, context);
            // This view is never added to a layout; it only carries the ad's width and height for
            // registration.
            View adView = new View(activity);
            adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
            session.registerAdView(adView);
            // AdEvents and MediaEvents are created before session.start, as the OM SDK requires.
            AdEvents adEvents = AdEvents.createAdEvents(session);
            MediaEvents media = MediaEvents.createMediaEvents(session);
            session.start();
            // The ad is declared non-skippable and auto-playing, at the chosen position.
            adEvents.loaded(VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.values()[position]));
            adEvents.impressionOccurred();
            media.start(duration, volume);
            // The fields are set only after every step succeeded, so a failure leaves no stored
            // session and recordEvent stays disabled.
            adSession = session;
            mediaEvents = media;
            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Measurement not started: " + e.getMessage());
            // A session that was created but failed later is finished so it does not stay open.
            if (session != null) session.finish();
            return false;
        }
    }

    public boolean recordEvent(int eventId)
    {
        // Without an open measurement every event returns false.
        if (mediaEvents == null) return false;
        try {
            switch (eventId) {
                case EVENT_FIRST_QUARTILE: mediaEvents.firstQuartile(); break;
                case EVENT_MIDPOINT: mediaEvents.midpoint(); break;
                case EVENT_THIRD_QUARTILE: mediaEvents.thirdQuartile(); break;
                case EVENT_COMPLETE: mediaEvents.complete(); break;
                case EVENT_PAUSE: mediaEvents.pause(); break;
                case EVENT_RESUME: mediaEvents.resume(); break;
                case EVENT_SKIPPED: mediaEvents.skipped(); break;
                // An unknown id returns false without calling the SDK.
                default: return false;
            }
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Event " + eventId + " not recorded: " + e.getMessage());
            return false;
        }
    }

    public boolean stopMeasurement()
    {
        if (adSession == null) return false;
        // Ends the session, then clears the vendors so the next ad registers its own; partner and
        // script are kept, so start need not be called again.
        adSession.finish();
        adSession = null;
        mediaEvents = null;
        verificationScriptResources.clear();
        return true;
    }
}
