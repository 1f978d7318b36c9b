package com.norvinex.adUnitJAR.exceptions;

import java.util.Hashtable;

/**
 * The Class AFAdSDKExceptionFactory.
 */
public class AFAdSDKExceptionFactory {

	/**
	 * Every constant is mapped in the static block; a new constant needs an entry there, or the
	 * getter throws.
	 */
	public enum AFAdSDKExceptionType {

		/** Unknown error */
		ERR_DEFAULT_UNKNOWN,	
		/** AdSDKLib not initialized. */
		ERR_NO_LIB_INIT,
		/** No Internet connectivity from device */
		ERR_NO_INTERNET,	
		/** No event delegate set */
		ERR_NO_EVENT_DELEGATE_SET,	
		/** No Ad should be displayed */
		ERR_NO_AD,
		/** Bad API call */
		ERR_BAD_CALL,
		/**
		 * These constants each pair with the matching exception class registered in the static
		 * block.
		 */
		ERR_AD_ALREADY_DISPLAYED,
		ERR_AD_CANCELLED_BY_DEV,
		ERR_PANEL_ALREADY_DISPLAYED,
		ERR_OPEN_NOTIF_NOTFOUND,
		ERR_AD_DOWNLOAD_MAX_RETRIES_EXCEEDED,
		ERR_AD_DOWNLOAD_CANCELLED_MIDWAY,
		ERR_AD_WEBSERVICE_BADJSON_RECEIVED;
	}

	/** The af ad sdk exception map. */
	private static Hashtable<AFAdSDKExceptionType, AFAdSDKException>	afAdSDKExceptionMap	= new Hashtable<AFAdSDKExceptionType, AFAdSDKException>();
	
	/*
	 * Initialize the map once
	 */
	static {
		// There is one instance per type, built at class load, so its stack trace records this
		// initializer rather than the throw site.
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_DEFAULT_UNKNOWN, new AFAdSDKException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_NO_LIB_INIT, new AFLibraryNoInitException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_NO_INTERNET, new AFNoInternetException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_NO_EVENT_DELEGATE_SET, new AFNoEventDelegateSetException());		
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_NO_AD, new AFNoAdException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_BAD_CALL, new AFBadAPICallException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_AD_ALREADY_DISPLAYED, new AFAdAlreadyDisplayedException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_AD_CANCELLED_BY_DEV, new AFAdCancelledByDevException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_PANEL_ALREADY_DISPLAYED, new AFPanelAlreadyDisplayedException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_OPEN_NOTIF_NOTFOUND, new AFOpenNotifNotFoundException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_AD_DOWNLOAD_MAX_RETRIES_EXCEEDED, new AFAdMaxDownloadRetriesExceedException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_AD_DOWNLOAD_CANCELLED_MIDWAY, new AFAdDownloadCancelledException());
		afAdSDKExceptionMap.put(AFAdSDKExceptionType.ERR_AD_WEBSERVICE_BADJSON_RECEIVED, new AFAdBadJSonFromWebServiceException());
	}

	/**
	 * Gets the aF ad sdk exception.
	 *
	 * @param afSDKTypeVal the af sdk type val
	 * @return the aF ad sdk exception
	 */
	public static AFAdSDKException getAFAdSDKException(AFAdSDKExceptionType afSDKTypeVal) {

		// A null type makes Hashtable throw NullPointerException instead of the
		// IllegalArgumentException below.
		if (afAdSDKExceptionMap.containsKey(afSDKTypeVal))
			return afAdSDKExceptionMap.get(afSDKTypeVal);
		
		throw new IllegalArgumentException("Invalid AFSDKType or Map not initialized");
		
	}
}
