/*
 * Thrown by requestAd when page and format ids, or any site id, are missing.
 */
package com.gardenor.core.ads.smart.exceptions;

public class MissingArgsException extends Exception {

    public MissingArgsException() {
        super("EasySmartArgs object is not enough fulfil Required data are page id and format id");
    }
}
