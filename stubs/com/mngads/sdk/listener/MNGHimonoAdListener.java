package com.mngads.sdk.listener;

import com.mngads.sdk.nativead.MNGHimonoAd;

/**
 * Stand-in for the MNG ad SDK: outcome of a Himono banner request.
 */
public interface MNGHimonoAdListener {

	void himonoBannerViewDidLoadAd(MNGHimonoAd ad);

	void himonoBannerViewDidFailToLoadAd(MNGHimonoAd ad, Exception error);

	void himonoBannerViewDidRecordClick(MNGHimonoAd ad);
}
