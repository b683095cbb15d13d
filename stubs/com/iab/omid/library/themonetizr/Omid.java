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

    public static boolean isActive() {
        return active;
    }
}
