// Stand-in for the IAB Open Measurement SDK (not rebuilt here): one measured ad. Instead of handing its events to the
// OM service script, it logs each one under the tag "OMID", and it keeps the session's order: events only between
// start() and finish().
package com.iab.omid.library.themonetizr.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.themonetizr.Omid;

public final class AdSession {
    public static final String TAG = "OMID";

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration adSessionConfiguration,
                                            AdSessionContext adSessionContext) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (adSessionConfiguration == null) throw new IllegalArgumentException("AdSessionConfiguration is null");
        if (adSessionContext == null) throw new IllegalArgumentException("AdSessionContext is null");
        return new AdSession(adSessionConfiguration, adSessionContext);
    }

    public void registerAdView(View adView) {
        if (finished) return;
        this.adView = adView;
    }

    public void start() {
        if (started || finished) return;
        started = true;
        String view = adView == null ? "none" : adView.getLayoutParams() == null ? "unsized"
                : adView.getLayoutParams().width + "x" + adView.getLayoutParams().height;
        Log.i(TAG, "sessionStart verificationScripts=" + context.getVerificationScriptResources().size() + " adView=" + view);
    }

    public void finish() {
        if (finished) return;
        finished = true;
        Log.i(TAG, "sessionFinish");
    }

    /** Records one event of AdEvents or MediaEvents; only a started, unfinished session takes events. */
    public synchronized void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        Log.i(TAG, event);
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }
}
