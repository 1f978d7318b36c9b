/*
 * Ad SDK exception tied to the developer-cancelled download error; its description becomes the
 * message, and getErrorCode returns its code.
 */
package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Ad Download cancelled midway by dev
// /////////////////////////////////////////////////
public class AFAdDownloadCancelledException extends AFAdSDKException {
	public AFAdDownloadCancelledException() {
		super(AFAdSDKError.AFSDKErrorCodeAdDownloadCancelledByDeveloper);
	}	
}
