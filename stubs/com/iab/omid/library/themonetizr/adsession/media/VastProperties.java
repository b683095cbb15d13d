// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the properties a media ad is loaded with.
package com.iab.omid.library.themonetizr.adsession.media;

public final class VastProperties {
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        if (position == null) throw new IllegalArgumentException("Position is null");
        return new VastProperties(isAutoPlay, position);
    }

    @Override
    public String toString() {
        return "autoPlay=" + autoPlay + " position=" + position;
    }
}
