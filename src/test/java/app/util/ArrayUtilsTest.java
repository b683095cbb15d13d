/*
 * Checks that ArrayUtils.copyPrefix(n) returns n values: at 2 it cuts the defaults, at 5 it pads
 * past them with zeros.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void copyPrefixCutsOrPadsTheDefaults() {
        assertArrayEquals(new int[] {1, 2}, ArrayUtils.copyPrefix(2));
        assertArrayEquals(new int[] {1, 2, 3, 0, 0}, ArrayUtils.copyPrefix(5));
    }
}
