/*
 * Checked exception for an empty set of arguments, with a default message or a custom one.
 */
package com.gardenor.core.ads.exception;

public class NoArgumentsException extends Exception {

    public NoArgumentsException() {
        super("No available arguments");
    }

    public NoArgumentsException(String message) {
        super(message);
    }
}
