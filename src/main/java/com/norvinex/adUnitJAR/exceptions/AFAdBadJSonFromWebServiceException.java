/*
 * Ad SDK exception carrying the error code for bad JSON from the ad web service.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public class AFAdBadJSonFromWebServiceException extends AFAdSDKException {
	public AFAdBadJSonFromWebServiceException() {
		super(AFAdSDKError.AFSDKErrorCodeAdWebServiceBadJSonReceived);
	}
}
