package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Canceled by Developer
// /////////////////////////////////////////////////
public class AFAdCancelledByDevException extends AFAdSDKException {
	/**
	 * Instantiates a new aF ad cancelled by dev exception.
	 */
	public AFAdCancelledByDevException() {
		// Registered in the factory under ERR_AD_CANCELLED_BY_DEV; the code and message come from
		// this error.
		super(AFAdSDKError.AFSDKErrorCodeAdvertisingCanceledByDeveloper);
	}
}
