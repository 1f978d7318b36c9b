package com.norvinex.adUnitJAR.sdk;

/**
 * Callbacks from a Himono banner. A failure from the banner always carries the error text "no
 * fill".
 */
public interface AFAdSDKHimonoBannerViewDelegate {

	/**
	 * Tells the delegate an ad request loaded an ad.
	 * 
	 * @param banner The sender.
	 */
	public void himonoBannerViewDidLoadAd(AFAdSDKHimonoBannerView banner);

	/**
	 * Tells the delegate an ad request failed to load an ad.
	 * 
	 * @param banner The sender.
	 * 
	 * @param error A description of the failure.
	 */
	public void himonoBannerViewDidFailToLoadAd(AFAdSDKHimonoBannerView banner, String error);

	/**
	 * Tells the delegate an ad was tapped by the user.
	 * 
	 * @param banner The sender.
	 */
	public void himonoBannerViewDidRecordClick(AFAdSDKHimonoBannerView banner);

}
