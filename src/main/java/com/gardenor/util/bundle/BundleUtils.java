package com.gardenor.util.bundle;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Static methods to help put/get classes which are not managed by {@link Bundle}.
 */
public final class BundleUtils {
    /**
     * Suffix appended to the given key to store the keys of the array.
     */
    private static final String KEYS_SUFFIX = "__keys";

    /**
     * Suffix appended to the given key to store the values of the array.
     */
    private static final String VALUES_SUFFIX = "__values";

    /**
     * Puts into the given {@link Bundle}, the given array.
     *
     * @param bundle the {@link Bundle} to write into.
     * @param key   The name of the parameter, which will be used to retrieve it from the Bundle later.
     * @param array the array to put in the Bundle.
     */
    public static void putSparseBooleanArray(Bundle bundle, String key, SparseBooleanArray array) {
        // Any null argument makes this a silent no-op, and nothing is written to the bundle.
        if (bundle != null && key != null && array != null) {

            int length = array.size();
            int[] subKeys = new int[length];
            boolean[] subValues = new boolean[length];
            // Keys and values are copied by index, so position i in both arrays describes one
            // entry.
            for (int i = 0; i < length; i++) {
                subKeys[i] = array.keyAt(i);
                subValues[i] = array.valueAt(i);
            }

            // The array is stored as two entries, key + "__keys" and key + "__values", which
            // overwrite any entries already stored under those names.
            bundle.putIntArray(key + KEYS_SUFFIX, subKeys);
            bundle.putBooleanArray(key + VALUES_SUFFIX, subValues);
        }
    }

    /**
     * Puts into the given {@link Bundle}, the given array.
     *
     * @param bundle the {@link Bundle} to write into.
     * @param key    The name of the parameter, which will be used to retrieve it from the Bundle later.
     * @param array  the array to put in the Bundle.
     */
    public static void putSparseIntArray(Bundle bundle, String key, SparseIntArray array) {
        if (bundle != null && key != null && array != null) {

            int length = array.size();
            int[] subKeys = new int[length];
            int[] subValues = new int[length];

            for (int i = 0; i < length; i++) {
                subKeys[i] = array.keyAt(i);
                subValues[i] = array.valueAt(i);
            }

            bundle.putIntArray(key + KEYS_SUFFIX, subKeys);
            bundle.putIntArray(key + VALUES_SUFFIX, subValues);
        }
    }

    /**
     * Creates and returns the associated {@link SparseBooleanArray} which was in the Bundle. returns null if no such value is found.
     *
     * @param bundle the {@link Bundle} to read from.
     * @param key    The name of the parameter, which was used to put it in the Bundle.
     */
    public static SparseBooleanArray getSparseBooleanArray(Bundle bundle, String key) {
        if (bundle != null && key != null) {

            int[] subKeys = bundle.getIntArray(key + KEYS_SUFFIX);
            boolean[] subValues = bundle.getBooleanArray(key + VALUES_SUFFIX);

            // Both entries must be present and of equal length, otherwise null is returned, the
            // same as for a missing value. An empty stored array gives an empty, non-null result.
            if (subKeys != null && subValues != null && subKeys.length == subValues.length) {
                int length = subKeys.length;

                // Capacity matches the stored entry count; for example, 3 stored keys reserve room
                // for 3.
                SparseBooleanArray array = new SparseBooleanArray(length);
                for (int i = 0; i < length; i++) {
                    // If a key is repeated, put keeps the last value.
                    array.put(subKeys[i], subValues[i]);
                }

                return array;
            }
        }

        return null;
    }

    /**
     * Creates and returns the associated {@link SparseIntArray} which was in the Bundle. returns null if no such value is found.
     *
     * @param bundle the {@link Bundle} to read from.
     * @param key    The name of the parameter, which was used to put it in the Bundle.
     */
    public static SparseIntArray getSparseIntArray(Bundle bundle, String key) {
        if (bundle != null && key != null) {

            int[] subKeys = bundle.getIntArray(key + KEYS_SUFFIX);
            int[] subValues = bundle.getIntArray(key + VALUES_SUFFIX);

            // Same checks as getSparseBooleanArray: both entries present and equal lengths, or
            // null.
            if (subKeys != null && subValues != null && subKeys.length == subValues.length) {
                int length = subKeys.length;

                SparseIntArray array = new SparseIntArray(length);
                for (int i = 0; i < length; i++) {
                    array.put(subKeys[i], subValues[i]);
                }

                return array;
            }
        }

        return null;
    }
}
