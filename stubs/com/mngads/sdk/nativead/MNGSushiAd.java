package com.mngads.sdk.nativead;

import com.mngads.sdk.listener.MNGSushiAdListener;

/**
 * Stand-in for the MNG ad SDK's Sushi interstitial: it has no ad, so it shows nothing and tells
 * its listener of nothing.
 */
public class MNGSushiAd {

	public void setSushiAdListener(MNGSushiAdListener listener) {
	}

	public void showAd() {
	}
}
