/*
 * Ad SDK exception tied to the error saying an application delegate is needed.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public class AFNoEventDelegateSetException extends AFAdSDKException {

	public AFNoEventDelegateSetException() {
		super(AFAdSDKError.AFSDKErrorCodeNeedsApplicationDelegate);
	}
}
