package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// No Internet
// /////////////////////////////////////////////////
public class AFNoInternetException extends AFAdSDKException {

	/**
	 * Instantiates a new aF no internet exception.
	 */
	public AFNoInternetException() {
		// Factory type ERR_NO_INTERNET yields one shared instance of this class.
		super(AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
	}
}
