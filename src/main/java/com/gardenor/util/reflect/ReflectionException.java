/*
 * Checked exception that wraps a reflection lookup failure so ReflectionUtils can log it.
 */
package com.gardenor.util.reflect;

public class ReflectionException extends Exception {
    public ReflectionException(Throwable throwable) {
        super(throwable);
    }
}
