package com.gardenor.util.network;

/**
 * Checked exception for failures that are not IOExceptions, such as a null bitmap.
 */
public class NetworkException extends Exception
{
    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public NetworkException(String detailMessage)
    {
        super(detailMessage);
    }

}
