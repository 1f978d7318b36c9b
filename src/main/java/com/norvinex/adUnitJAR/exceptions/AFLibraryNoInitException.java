package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Library Not Initialized
// /////////////////////////////////////////////////
public class AFLibraryNoInitException extends AFAdSDKException {

	/**
	 * Instantiates a new aF library no init exception.
	 */
	public AFLibraryNoInitException() {
		// Factory type ERR_NO_LIB_INIT returns one shared instance of this class.
		super(AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized);
	}
}
