// Stand-in for the IAB Open Measurement SDK (not rebuilt here): when an impression counts.
package com.iab.omid.library.themonetizr.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER
}
