package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;

/**
 * Hands out the process-wide SDK instance, created on first use. Callers cast it to
 * DefaultAFAdSDK for the members outside AFAdSDK.
 */
public class AFSDKFactory {

	private static AFAdSDK afAdSDK;

	public static synchronized AFAdSDK getAFAdSDK() {
		if (afAdSDK == null) {
			afAdSDK = new DefaultAFAdSDK();
		}
		return afAdSDK;
	}
}
