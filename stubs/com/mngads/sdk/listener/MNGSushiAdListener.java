package com.mngads.sdk.listener;

import com.mngads.sdk.nativead.MNGSushiAd;

/**
 * Stand-in for the MNG ad SDK: events of a shown Sushi interstitial.
 */
public interface MNGSushiAdListener {

	void onAdClicked(MNGSushiAd ad);

	void onInterstitialDisplayed(MNGSushiAd ad);

	void onInterstitialDismissed(MNGSushiAd ad);
}
