/*
 * Looks up classes, declared fields, declared methods and declared nested classes by name, and
 * memoizes each hit in a static HashMap keyed by a small value object. Every public method is
 * static synchronized, so the class monitor guards all four maps. A failed lookup is logged as a
 * warning wrapped in ReflectionException and reported as a null return instead of being thrown. A
 * miss leaves nothing usable in the cache, so the same lookup is tried again on the next call.
 */
package com.gardenor.util.reflect;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This implementation of reflected data accessors is thread-safe and caches its lookups.
 *
 */
public final class ReflectionUtils {
    /**
     * Log tag for the warnings written when a lookup fails.
     */
    private static final String TAG = "ReflectionUtils";

    /**
     * Map of String fully qualified name -> Class objects.
     */
    private static final Map<String, Class<?>> CLASS_CACHE = new HashMap<String, Class<?>>();
    /**
     * Map of SubclassCacheKey -> Class objects.
     */
    private static final Map<SubclassCacheKey, Class<?>> SUBCLASS_CACHE = new HashMap<SubclassCacheKey, Class<?>>();
    /**
     * Map of FieldCacheKey -> Field objects.
     */
    private static final Map<FieldCacheKey, Field> FIELD_CACHE = new HashMap<FieldCacheKey, Field>();
    /**
     * Map of MethodCacheKey -> loaded Method objects.
     */
    private static final Map<MethodCacheKey, Method> METHOD_CACHE = new HashMap<MethodCacheKey, Method>();

    /**
     * Searches only fields declared on clazz itself, not inherited ones; clazz and fieldName must
     * be non-null because the key's hashCode dereferences both.
     */
    public static synchronized Field findField(Class<?> clazz, String fieldName) {
        FieldCacheKey key = new FieldCacheKey(clazz, fieldName);
        Field field = FIELD_CACHE.get(key);
        if (field == null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                // The field is made accessible before it is cached, so the cached instance can
                // read private fields on every later call.
                field.setAccessible(true);
                FIELD_CACHE.put(key, field);
            } catch (NoSuchFieldException e) {
                Log.w(TAG, new ReflectionException(e));
            }
        }
        return field;
    }

    /**
     * The cast to Class<T> is unchecked: T is whatever the caller assigns, and a mismatch surfaces
     * only where the class is used.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Class<T> findClass(String name) {
        Class<T> result = (Class<T>) CLASS_CACHE.get(name);
        if (result == null) {
            try {
                result = (Class<T>) Class.forName(name);
                CLASS_CACHE.put(name, result);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, new ReflectionException(e));
            }
        }
        return result;
    }

    /**
     * Searches only methods declared on clazz, and unlike findField it does not call
     * setAccessible, so callers invoking a private method must do that themselves.
     */
    public static synchronized Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // Parameter types are compared by array content, so the fresh varargs array built on each
        // call still finds the cached entry.
        MethodCacheKey key = new MethodCacheKey(clazz, methodName, parameterTypes);
        Method method = METHOD_CACHE.get(key);
        if (method == null) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                METHOD_CACHE.put(key, method);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, new ReflectionException(e));
            }
        }
        return method;
    }

    // The last declared class with a matching simple name wins.
    @SuppressWarnings("unchecked")
    public static synchronized <T> Class<T> findSubclass(Class<?> clazz, String subClassSimpleName) {
        // Null arguments return null before any key is built, because the key's equals and
        // hashCode dereference both.
        if (clazz == null || subClassSimpleName == null) {
            return null;
        }

        SubclassCacheKey key = new SubclassCacheKey(clazz, subClassSimpleName);
        Class<T> result = (Class<T>) SUBCLASS_CACHE.get(key);
        if (result == null) {
            // The loop does not stop at the first match and checks every declared class.
            for (Class<?> subClass : clazz.getDeclaredClasses()) {
                if (subClassSimpleName.equals(subClass.getSimpleName())) {
                    result = (Class<T>) subClass;
                }
            }
            // A miss is stored as null, and get returns null for it, so a missing nested class is
            // searched again on the next call.
            SUBCLASS_CACHE.put(key, result);
        }
        return result;
    }

    /**
     * Value key for SUBCLASS_CACHE; equals and hashCode cover the same two fields, as HashMap
     * lookups require.
     */
    private static class SubclassCacheKey {
        private Class<?> clazz;
        private String subClassSimpleName;

        public SubclassCacheKey(Class<?> clazz, String subClassSimpleName) {
            this.clazz = clazz;
            this.subClassSimpleName = subClassSimpleName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            SubclassCacheKey that = (SubclassCacheKey) o;
            return clazz.equals(that.clazz) && subClassSimpleName.equals(that.subClassSimpleName);
        }

        @Override
        public int hashCode() {
            int result = clazz.hashCode();
            result = 31 * result + subClassSimpleName.hashCode();
            return result;
        }
    }

    /**
     * Value key for METHOD_CACHE, covering the class, the method name and the ordered parameter
     * types.
     */
    private static class MethodCacheKey {
        private Class<?> clazz;
        private String methodName;
        private Class<?>[] methodParameters;

        public MethodCacheKey(Class<?> clazz, String methodName, Class<?>[] methodParameters) {
            this.clazz = clazz;
            this.methodName = methodName;
            this.methodParameters = methodParameters;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            MethodCacheKey that = (MethodCacheKey) o;
            // Arrays.equals checks element by element and in order, so (String, int) and (int,
            // String) are different keys.
            return clazz.equals(that.clazz) && methodName.equals(that.methodName)
                    && Arrays.equals(methodParameters, that.methodParameters);
        }

        @Override
        public int hashCode() {
            int result = clazz.hashCode();
            result = 31 * result + methodName.hashCode();
            // Arrays.hashCode is content-based and consistent with Arrays.equals; for example, an
            // empty array hashes to 1 and a null array to 0.
            result = 31 * result + Arrays.hashCode(methodParameters);
            return result;
        }

        @Override
        public String toString() {
            // Text form meant for logging and debugging, showing the parameter types as an array.
            return "MethodInfo{" + "clazz=" + clazz + ", methodName='" + methodName + '\''
                    + ", methodParameters=" + Arrays.toString(methodParameters) + '}';
        }
    }

    /**
     * Value key for FIELD_CACHE; two keys match when both the class and the field name are equal.
     */
    private static class FieldCacheKey {
        private Class<?> clazz;
        private String fieldName;

        public FieldCacheKey(Class<?> clazz, String fieldName) {
            this.clazz = clazz;
            this.fieldName = fieldName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FieldCacheKey that = (FieldCacheKey) o;
            return clazz.equals(that.clazz) && fieldName.equals(that.fieldName);
        }

        @Override
        public int hashCode() {
            int result = clazz.hashCode();
            result = 31 * result + fieldName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "FieldInfo{" + "clazz=" + clazz + ", fieldName='" + fieldName + '\'' + '}';
        }
    }
}
