package com.smartadserver.android.library.mediation;

import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * Stand-in for the Smart AdServer SDK's mediation contract: what an adapter to another ad network
 * implements, and the handler through which it reports the outcome of a request.
 */
public interface SASMediationSDKAdapter {

	interface AdRequestHandler {
		/**
		 * Returns whether the ad should be shown.
		 */
		boolean adRequestSucceeded();

		void adRequestFailed(String message);

		void adWasClicked();
	}

	void requestAd(SASAdView adView, HashMap<String, String> parameters, AdRequestHandler handler);

	View getAdView();

	void destroy();

	boolean isSDKAvailable();
}
