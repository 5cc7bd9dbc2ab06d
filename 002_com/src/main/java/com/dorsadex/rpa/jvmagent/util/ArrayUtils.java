package com.dorsadex.rpa.jvmagent.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A new array of the first array's type holding the items of the first array, then the second's. */
    public static <T> T[] addAll(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
