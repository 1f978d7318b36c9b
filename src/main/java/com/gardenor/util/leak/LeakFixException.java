package com.gardenor.util.leak;

/**
 * {@link Exception} that wraps an exception raised during a leak-fixing attempt.
 */
public class LeakFixException extends Exception {

    /**
     * The message is always the same; the actual failure is only kept as the cause.
     */
    public LeakFixException(Throwable cause) {
        super("Unable to fix leak", cause);
    }
}
