// Stand-in for the IAB Open Measurement SDK (not rebuilt here): where a media ad plays relative to the content.
package com.iab.omid.library.themonetizr.adsession.media;

public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
