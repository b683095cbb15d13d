// Stand-in for the IAB Open Measurement SDK (not rebuilt here): which layer sends a session's events.
package com.iab.omid.library.themonetizr.adsession;

public enum Owner {
    NATIVE,
    NONE
}
