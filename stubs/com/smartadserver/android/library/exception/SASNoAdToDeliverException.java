package com.smartadserver.android.library.exception;

/**
 * Stand-in for the Smart AdServer SDK's "no ad to deliver" answer.
 */
public class SASNoAdToDeliverException extends Exception {

    public SASNoAdToDeliverException(String message) {
        super(message);
    }
}
