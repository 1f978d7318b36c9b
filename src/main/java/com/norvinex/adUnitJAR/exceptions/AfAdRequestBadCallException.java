/*
 * Ad SDK exception with the same bad-call error code as AFBadAPICallException, so their codes
 * cannot tell them apart.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public class AfAdRequestBadCallException extends AFAdSDKException {
	/**
	 * Instantiates a new AfAdRequestBadCallException.
	 */
	public AfAdRequestBadCallException() {
		super(AFAdSDKError.AFSDKErrorCodeAdvertisingBadCall);
	}
}
