/*
 * Splash host contract: supplies the number of splash steps to await and receives the final finish
 * signal.
 */
package com.gardenor.core.splash.listener;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialHost;

public interface SplashCallback extends InterstitialHost {

    int getSplashStepCount();
    void onSplashFinished(boolean fromUnfinishedInterstitial, boolean preventLoadingData);
}
