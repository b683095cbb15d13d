// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the load and impression events of a session,
// one of each.
package com.iab.omid.library.themonetizr.adsession;

import com.iab.omid.library.themonetizr.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession adSession;
    private boolean loaded;
    private boolean impression;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        if (adSession.hasAdEvents) throw new IllegalStateException("AdEvents already exists for this AdSession");
        adSession.hasAdEvents = true;
        return new AdEvents(adSession);
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) throw new IllegalArgumentException("VastProperties is null");
        if (loaded) throw new IllegalStateException("Loaded event can only be sent once");
        adSession.record("loaded " + vastProperties);
        loaded = true;
    }

    /** The load event of a display creative. */
    public void loaded() {
        if (loaded) throw new IllegalStateException("Loaded event can only be sent once");
        adSession.record("loaded");
        loaded = true;
    }

    public void impressionOccurred() {
        if (impression) throw new IllegalStateException("Impression event can only be sent once");
        // In this stub the impression is only recorded on the session object, whereas the OM SDK
        // passes it on to its measurement script.
        adSession.record("impression");
        impression = true;
    }
}
