/*
 * Builds int arrays of a requested length, starting with the shared defaults and zero-padded after
 * them.
 */
package app.util;

public final class ArrayUtils {
    public static final int []defaults = {1, 2, 3};

    public static int[] copyPrefix(int length) {
        int[] result = new int[length];

        // Copies only as many defaults as fit: length 5 gives {1,2,3,0,0}, length 2 gives {1,2}.
        System.arraycopy(defaults, 0, result, 0, Math.min(length, defaults.length));

        return result;
    }
}
