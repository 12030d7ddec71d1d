/*
 * Null input maps to an empty result instead of throwing: asString gives "" and toBytes gives the
 * shared EMPTY array. The two join overloads differ only in element type.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions and id lists joined for request paths.
 */
public final class ByteUtil {
    /**
     * One shared zero-length array returned for null text; being empty, it has no contents to
     * change.
     */
    public static final byte[] EMPTY = new byte[0];

    private ByteUtil() {
    }

    public static String asString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return text == null ? EMPTY : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        // values must not be null; an empty array gives "", and {3,5,8} with "," gives "3,5,8".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(long[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
