/*
 * Ad SDK exception tied to the max-download-retries error; its description becomes the message,
 * and getErrorCode returns its code.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Ad Download Max Retries Exceeded
// /////////////////////////////////////////////////
public class AFAdMaxDownloadRetriesExceedException extends AFAdSDKException {
	public AFAdMaxDownloadRetriesExceedException() {
		super(AFAdSDKError.AFSDKErrorCodeMaxDownloadRetriesExceeded);
	}	
}
