package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// No More Ad
// /////////////////////////////////////////////////
/**
 * This exception is returned when an ad display method ( e.g. displaySushi) is called but no Ad is available.
 */

public class AFNoAdException extends AFAdSDKException {
	/**
	 * Instantiates a new aF no ad exception.
	 */
	public AFNoAdException() {
		// Factory type ERR_NO_AD returns one shared instance built at class load.
		super(AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
	}
}
