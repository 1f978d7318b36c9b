/*
 * Receives an interstitial's outcome: closed, or failed with an error code.
 */
package com.gardenor.core.ads.interstitial.callbacks;

public interface InterstitialCallback {

    void onAdClosed();

    void onAdFailed(int errorCode);

}
