/*
 * Hands out events delegates by type from a static table filled at class load, so repeated calls
 * for one type share one instance.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;

import java.util.Hashtable;

public class AFAdSDKDelegateFactory {

	private static Hashtable<AFAdSDKDelegateType, DefaultAFAdSDKDelegate> afAdSDKDelegateMap =
																new Hashtable<AFAdSDKDelegateType, DefaultAFAdSDKDelegate>();

	static {
		afAdSDKDelegateMap.put(AFAdSDKDelegateType.DEFAULT, new DefaultAFAdSDKDelegate());
	}

	public static AFAdSDKEventsDelegate getAFAdSDK(AFAdSDKDelegateType eAFAdSDKDelegateType) {

		AFAdSDKEventsDelegate eventsDelegate = null;
		// DEFAULT is the enum's only value and is stored at class load, so the throw only covers
		// absent keys.
		if (afAdSDKDelegateMap.containsKey(eAFAdSDKDelegateType)) {
			eventsDelegate = afAdSDKDelegateMap.get(eAFAdSDKDelegateType);
		} else {
			throw new IllegalArgumentException("Invalid AFAdSDKDelegateType or Map not initialized");
		}

		return eventsDelegate;
	}

	public enum AFAdSDKDelegateType {

		/** default events delegate */
		DEFAULT;

	}
}
