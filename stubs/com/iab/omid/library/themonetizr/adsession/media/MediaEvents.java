// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the playback events of an audio or video ad,
// recorded in its AdSession.
package com.iab.omid.library.themonetizr.adsession.media;

import com.iab.omid.library.themonetizr.adsession.AdSession;
import com.iab.omid.library.themonetizr.adsession.Owner;

/**
 * Passes each playback event to AdSession.record, which throws outside start() to finish().
 */
public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        if (adSession.getConfiguration().getMediaEventsOwner() != Owner.NATIVE)
            throw new IllegalStateException("Media events are not owned by native code");
        // The OM SDK also throws here if the session has already started; this stub does not.
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Duration is not positive");
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Volume is outside 0..1");
        record("start duration=" + duration + " volume=" + mediaPlayerVolume);
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    private void record(String event) {
        adSession.record(event);
    }
}
