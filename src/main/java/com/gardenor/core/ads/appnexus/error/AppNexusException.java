/*
 * Exception for a failed AppNexus ad request that turns a ResultCode into readable message text.
 * The constructor stores the original code.
 */
package com.gardenor.core.ads.appnexus.error;

import com.appnexus.opensdk.ResultCode;

public class AppNexusException extends Exception {

    private ResultCode mResultCode;

    public AppNexusException(ResultCode errorCode) {
        super("Error while loading ad from AppNexus : " + describeResultCode(errorCode));
        mResultCode = errorCode;
    }

    private static String describeResultCode(ResultCode resultCode) {
        String description;
        switch (resultCode) {
            case MEDIATED_SDK_UNAVAILABLE:
                description = "mediated SDK unavailable.";
                break;
            case INTERNAL_ERROR:
                description = "internal error.";
                break;
            case INVALID_REQUEST:
                description = "invalid request.";
                break;
            case NETWORK_ERROR:
                description = "network error.";
                break;
            default:
                // Result codes without a case use their enum constant name, so the message always
                // names the code.
                description = resultCode.name();
        }
        return description;
    }
}
