package com.norvinex.adUnitJAR.exceptions;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

// /////////////////////////////////////////////////
// PanelManager Already Displayed
// /////////////////////////////////////////////////
/**
 * This exception is returned when an ad display method (e.g. displaySushi) is called but a PanelManager is
 * already displayed.
 */
public class AFPanelAlreadyDisplayedException extends AFAdSDKException {
	public AFPanelAlreadyDisplayedException() {
		// Mapped from ERR_PANEL_ALREADY_DISPLAYED; the factory always returns the same instance.
		super(AFAdSDKError.AFSDKErrorCodePanelAlreadyDisplayed);
	}
}
