/*
 * Maps integer states 1 to 5 to readable labels for logs.
 */
package com.fentetia.ads.internal;

public final class StatusLabels {
    public static String stateName(int state) {
        if (state == 1) {
            return "UNCHECKED";
        } else if (state == 2) {
            return "CHECKING";
        } else if (state == 3) {
            return "CHECKED";
        } else if (state == 4) {
            return "FAILED";
        } else if (state == 5) {
            return "UNAVAILABLE";
        }
        // Any other value, such as 0, yields the text null, not a null reference.
        return "null";
    }
}
