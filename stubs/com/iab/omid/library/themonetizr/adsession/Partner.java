// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the integration partner named in each session.
package com.iab.omid.library.themonetizr.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Partner name is null or empty");
        if (version == null || version.isEmpty()) throw new IllegalArgumentException("Partner version is null or empty");
        return new Partner(name, version);
    }
}
