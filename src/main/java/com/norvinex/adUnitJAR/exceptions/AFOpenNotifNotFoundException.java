package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// Notification to be opened was not found
// /////////////////////////////////////////////////
public class AFOpenNotifNotFoundException extends AFAdSDKException {
	/**
	 * Instantiates a new aF open notif not found exception.
	 */
	public AFOpenNotifNotFoundException() {
		// Mapped from ERR_OPEN_NOTIF_NOTFOUND in the exception factory, which always returns the
		// same instance.
		super(AFAdSDKError.AFSDKErrorCodeOpenNotificationNotFound);
	}
}
