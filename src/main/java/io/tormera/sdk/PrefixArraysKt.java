/*
 * Static helpers over a fixed sequence 1 to 8: decrement lowers a nonzero int by one, and
 * copyPrefix returns the first size entries.
 */
package io.tormera.sdk;

public final class PrefixArraysKt {
    public static final int[] sequence = {1, 2, 3, 4, 5, 6, 7, 8};

    public PrefixArraysKt() {
    }

    public static int decrement(final int i) {
        if (i == 0) {
            throw null;
        } else {
            return i - 1;
        }
    }

    /**
     * For example, copyPrefix(3) gives {1, 2, 3}, while a size above 8 makes arraycopy throw.
     */
    public static int[] copyPrefix(final int size) {
        int[] arr = new int[size];
        System.arraycopy(sequence, 0, arr, 0, size);
        return arr;
    }
}
