/*
 * Maps an int type code to a format name, and only code 1 is recognized by either method.
 */
package io.tormera.sdk;

public final class AdFormatKt {
    public static final String vastFormatName(int type) {
        if (type == 1) {
            return "VAST";
        }
        // Any other code gets the literal text null, not a null reference.
        return "null";
    }

    public static final String videoFormatName(int type) {
        if (type != 1) {
            throw null;
        }
        return "video";
    }
}
