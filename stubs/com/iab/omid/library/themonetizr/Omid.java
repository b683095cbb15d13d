// Stand-in for the IAB Open Measurement SDK (an ad-measurement service, not rebuilt here): activation of the service.
package com.iab.omid.library.themonetizr;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context applicationContext) {
        if (applicationContext == null) throw new IllegalArgumentException("Application context is null");
        active = true;
    }

    /** Tells the service that the app is in use; the stand-in has no service, so it only logs. */
    public static void updateLastActivity() {
        if (!active) throw new IllegalStateException("Method called before OM SDK activation");
        android.util.Log.i("OMID", "lastActivity");
    }

    public static boolean isActive() {
        return active;
    }
}
