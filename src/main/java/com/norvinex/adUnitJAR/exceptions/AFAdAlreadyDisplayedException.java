/*
 * Ad SDK exception carrying the error code for an ad already displayed.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public class AFAdAlreadyDisplayedException extends AFAdSDKException {
	public AFAdAlreadyDisplayedException() {
		super(AFAdSDKError.AFSDKErrorCodeAdvertisingAlreadyDisplayed);
	}
}
