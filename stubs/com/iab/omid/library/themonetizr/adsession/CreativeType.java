// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the kind of creative a session measures.
package com.iab.omid.library.themonetizr.adsession;

public enum CreativeType {
    AUDIO,
    NATIVE_DISPLAY
}
