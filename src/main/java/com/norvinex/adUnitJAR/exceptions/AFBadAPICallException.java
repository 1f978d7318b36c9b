/*
 * Ad SDK exception tied to the bad-call error code, which AfAdRequestBadCallException also uses.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Bad API Call
// /////////////////////////////////////////////////
public class AFBadAPICallException extends AFAdSDKException {
	public AFBadAPICallException() {
		super(AFAdSDKError.AFSDKErrorCodeAdvertisingBadCall);
	}	
}
