/*
 * Logs the SDK's lifecycle, ad-availability and click callbacks through af_Log and does nothing
 * else. The pre-display, pre-dismiss and display-failure callbacks have empty bodies. The
 * displayed and dismissed callbacks fetch the shared SDK from AFSDKFactory to log its
 * modal-display flag.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.appbooster.jar.af_Log;

/**
 * 
 *        This is the default implementation of the
 *        {@link AFAdSDKEventsDelegate}, containing only log methods.
 */
public class DefaultAFAdSDKDelegate implements AFAdSDKEventsDelegate {
	/**
	 * Every log call in this class uses this tag, so its messages can be filtered together.
	 */
	private static final String	CLASS_TAG	= "AFAdSDK.DefaultAFAdSDKDelegate";

	public void onEngageSDKInitialized() {
		af_Log.d(CLASS_TAG, "SDK initialized");
	}

	public void onAdUnitInitialized() {
		af_Log.d(CLASS_TAG, "ad unit initialized");
	}

	public void onAdsLoaded() {
		af_Log.d(CLASS_TAG, "ads loaded");
	}

	public void onModalAdPreDisplay() {
	}

	public void onModalAdDisplayed() {
		// The flag is read from AFSDKFactory.getAFAdSDK() when the callback runs, so the log shows
		// whatever the SDK reports at that moment.
		af_Log.d(CLASS_TAG, "adSdk.isModalAdDisplayingNow" + "set to "
			+ AFSDKFactory.getAFAdSDK().isModalAdDisplayingNow());
	}

	public void onModalAdPreDismiss() {
	}

	public void onModalAdDismissed() {
		af_Log.d(CLASS_TAG, "adSdk.isModalAdDisplayingNow" + "set to "
			+ AFSDKFactory.getAFAdSDK().isModalAdDisplayingNow());
	}

	/**
	 * The availability callbacks log at info level, while the other callbacks log at debug level;
	 * a null zoneId prints as "null".
	 */
	public void onModalAdAvailable(String zoneId) {
		af_Log.i(CLASS_TAG, "At least one modal ad is available for zone " + zoneId);
	}
	
	public void onInStreamAdAvailable(String zoneId) {
		af_Log.i(CLASS_TAG, "At least one in-stream ad is available for zone " + zoneId);
	}
	
	public void onNativeAdAvailable(String zoneId) {
		af_Log.i(CLASS_TAG, "At least one native ad is available for zone " + zoneId);
	}

	public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error) {
	}

	public void onLeaveApplication() {
		af_Log.d(CLASS_TAG, "leaving application");
	}

	public void onModalAdClicked() {
		af_Log.d(CLASS_TAG, "modal ad clicked");
	}
	
	public void onInStreamAdClicked() {
		af_Log.d(CLASS_TAG, "in-stream ad clicked");
	}
	
	public void onNativeAdClicked() {
		af_Log.d(CLASS_TAG, "native ad clicked");
	}

}
