package com.tornerel.tax.ad;

/**
 * Decoder of the SDK's hidden strings (LaunchPrefs' keys). The encoding is the SDK's own and is not written here:
 * the strings stay hidden, and decode gives null.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(byte[] encoded) {
        return null;
    }
}
