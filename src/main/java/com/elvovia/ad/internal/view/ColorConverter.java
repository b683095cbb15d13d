/*
 * Rotates a packed 0xRRGGBBAA colour right by eight bits into Android's 0xAARRGGBB.
 */
package com.elvovia.ad.internal.view;

public final class ColorConverter {
    private ColorConverter() {
    }

    // 0xRRGGBBAA -> 0xAARRGGBB
    public static int toArgb(int rgba) {
        // Example: 0x11223344 becomes 0x44112233; the unsigned shift keeps red's top bit from
        // spreading.
        return (rgba >>> 8) | (rgba << 24);
    }
}
