package com.mngads.sdk.nativead;

import android.content.Context;

/**
 * Stand-in for the MNG ad SDK's native ad that can show itself as a Sushi interstitial: no ad is
 * ever loaded, so there is no interstitial to hand out.
 */
public class MNGDisplayableNativeAd extends MNGNativeAd {

	public MNGDisplayableNativeAd(Context context, String publisherId) {
		super(context, publisherId);
	}

	/**
	 * The interstitial of the loaded ad; null, since no ad loads.
	 */
	public MNGSushiAd getSushiAd() {
		return null;
	}
}
