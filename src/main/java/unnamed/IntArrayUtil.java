/*
 * Treats a null or zero-length int array as empty.
 */
package unnamed;

public final class IntArrayUtil {

    private IntArrayUtil() {
    }

    public static boolean isEmpty(int[] values) {
        return values == null || values.length == 0;
    }
}
