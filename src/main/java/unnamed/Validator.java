/*
 * Static argument checks that callers such as PlayerCounters run inside a try, reporting
 * INVALID_ARGUMENT when one throws.
 */
package unnamed;

/**
 * Argument checks: each rejects null, empty, or a null or empty element with
 * IllegalArgumentException.
 */
public final class Validator {
    private Validator() {
    }

    public static void validate(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("empty value");
        }
    }

    public static void validate(String[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("empty list");
        }
        for (String value : values) {
            // Each element goes through the single-string check, so ["a", ""] fails on its second
            // element.
            validate(value);
        }
    }

    /**
     * Only the array itself is checked; any int value, zero or negative, passes.
     */
    public static void validate(int[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("empty list");
        }
    }

    public static void validate(long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("empty list");
        }
    }
}
