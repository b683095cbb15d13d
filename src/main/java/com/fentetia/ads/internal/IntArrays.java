/*
 * Maps small positive integers to zero-based indexes and copies a prefix of a fixed five-value
 * default array.
 */
package com.fentetia.ads.internal;

public final class IntArrays {

    public static final int[] DEFAULTS = { 1, 2, 3, 4, 5 };

    /**
     *
     * @param value VALUE to map
     * @return INDEX of DEFAULTS
     */
    public static int toIndex(final int value) {
        // Zero is rejected: throw null raises a NullPointerException.
        if (value == 0) {
            throw null;
        }
        // For example, 1 gives index 0 and 5 gives index 4.
        return value - 1;
    }

    public static int[] copyDefaults(final int length) {
        final int[] copyDefaults = new int[length];
        // A length from 0 to 5 copies that many leading values; above 5, arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(DEFAULTS, 0, copyDefaults, 0, length);
        return copyDefaults;
    }
}
