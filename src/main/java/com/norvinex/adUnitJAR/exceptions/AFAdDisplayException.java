package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Ad Display Error
// /////////////////////////////////////////////////
/**
 * This exception is returned when an ad failed to display correctly.
 */

public class AFAdDisplayException extends AFAdSDKException {
	/**
	 * Instantiates a new aF ad display exception.
	 */
	public AFAdDisplayException() {
		// No factory type maps to this class, so callers construct it directly.
		super(AFAdSDKError.AFSDKErrorCodeAdDisplayError);
	}
}
