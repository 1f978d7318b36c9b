/*
 * Thrown by requestAd when the response parses to null.
 */
package com.gardenor.core.ads.smart.exceptions;

public class NoAdException extends Exception {

    public NoAdException() {
        super("No smart ad available");
    }
}
