package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

/**
 * AdSDK errors are represented by Java Exceptions. This class is an abstraction
 * of these exceptions to have the same errorCode accessible for all errors.
 */

public class AFAdSDKException extends RuntimeException {
	/** The af err obj. */
	private AFAdSDKError	afErrObj;

	/**
	 * Instantiates a new aF ad sdk exception.
	 */
	public AFAdSDKException() {
		super(AFAdSDKError.AFSDKErrorCodeUnknown.getDescription());
		this.afErrObj = AFAdSDKError.AFSDKErrorCodeUnknown;
	}

	/**
	 * Instantiates a new aF ad sdk exception.
	 *
	 * @param afErrObj the af err obj
	 */
	public AFAdSDKException(AFAdSDKError afErrObj) {

		// A null afErrObj throws NullPointerException here, before the field is set.
		super(afErrObj.getDescription());
		this.afErrObj = afErrObj;
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public int getErrorCode() {

		return afErrObj.getCode();
	}

	/**
	 * Gets the error display str.
	 *
	 * @return the error display str
	 */
	public String getErrorDisplayStr() {

		// Uses the error's toString, which may differ from the description used as the message.
		return afErrObj.toString();
	}
}
