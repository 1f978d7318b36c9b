/*
 * Exception for a failed AdMob load that turns the numeric AdRequest error code into a readable
 * message. The constructor stores the raw code.
 */
package com.gardenor.core.ads.admob.error;

import com.google.android.gms.ads.AdRequest;

public class AdMobException extends Exception {

    private int mErrorCode;

    public AdMobException(int errorCode) {
        super("Error during AdMob loading : " + describeErrorCode(errorCode));
        mErrorCode = errorCode;
    }

    private static String describeErrorCode(int resultCode) {
        String description;
        switch (resultCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                description = "internal error.";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                description = "invalid request.";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                description = "network error.";
                break;
            // Codes without a case appear as their decimal number, so the message stays readable
            // even for codes not matched above.
            default:
                description = Integer.toString(resultCode);
        }
        return description;
    }
}
