package com.brabetor.core.util.collections;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Array helpers
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Return the values of the collection as an int array, in the iteration order of the collection.
     * A null value in the collection throws a NullPointerException.
     */
    public static int[] toPrimitive(Collection<Integer> values) {
        final int[] result = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            result[i++] = value.intValue();
        }
        return result;
    }

    /**
     * Return one array holding the elements of the given arrays, one after the other, in the given order.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T[] joinArray(T[]... arrays) {
        int length = 0;
        for (T[] array : arrays) {
            length += array.length;
        }
        final T[] result = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);
        int position = 0;
        for (T[] array : arrays) {
            System.arraycopy(array, 0, result, position, array.length);
            position += array.length;
        }
        return result;
    }
}
