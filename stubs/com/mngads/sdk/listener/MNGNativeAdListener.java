package com.mngads.sdk.listener;

import com.mngads.sdk.nativead.MNGNativeAd;

/**
 * Stand-in for the MNG ad SDK: outcome of a native ad request.
 */
public interface MNGNativeAdListener {

	void onError(MNGNativeAd ad, Exception error);

	void onAdLoaded(MNGNativeAd ad);

	void onAdClicked(MNGNativeAd ad);
}
