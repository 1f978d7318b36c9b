/*
 * An empty class with only a no-argument constructor and no state.
 */
package com.norvinex.adUnitJAR.sdkimpl;

public class AFAdUnit {

	public AFAdUnit() {
	}

}
