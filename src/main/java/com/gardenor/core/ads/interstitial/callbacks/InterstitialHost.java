/*
 * A callback receiver that also supplies the provider used for interstitials.
 */
package com.gardenor.core.ads.interstitial.callbacks;

import com.gardenor.core.ads.interstitial.providers.InterstitialDelegate;

public interface InterstitialHost extends InterstitialCallback {

    InterstitialDelegate getInterstitialProvider();

}
