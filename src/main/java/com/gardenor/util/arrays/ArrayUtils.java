/*
 * Shared empty-array constants and an int binary search limited to a sorted prefix of the array.
 */
package com.gardenor.util.arrays;

class ArrayUtils {

    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Binary search over the first size elements; returns the index, or ~insertionPoint if absent.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Returns the bitwise complement of the insertion point, which is always negative;
        // searching 5 in [1,3,7] ends with lo=2, giving -3.
        return ~lo;
    }
}
