package com.CalveNia.HindiSongsss7895;

/**
 * Null-safe comparison.
 */
final class EqualityUtils {
    private EqualityUtils() {
    }

    /**
     * True when both are null or a equals b.
     */
    static boolean areEqual(Object a, Object b) {
        return (null == a) ? (null == b) : a.equals(b);
    }
}
