/*
 * Animation listener that reacts only to the end of the modal ad's show animation; start and
 * repeat are ignored. At the end it notifies the given events delegate, when not null, and every
 * delegate in the SDK's list that the ad is displayed. It then informs native code and records a
 * monitoring event for the zone.
 */
package com.norvinex.adUnitJAR.display;

import android.view.animation.Animation;

import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import java.util.HashMap;

class ModalDisplayedListener implements Animation.AnimationListener {
    final AFSushiView sushiView;
	private final AFAdSDKEventsDelegate adEventsDelegate;

	ModalDisplayedListener(AFSushiView _sushiView, AFAdSDKEventsDelegate _adEventsDelegate) {
		sushiView = _sushiView;
		adEventsDelegate = _adEventsDelegate;
	}

	public void onAnimationEnd(Animation arg0) {

		if (adEventsDelegate != null) {
			adEventsDelegate.onModalAdDisplayed();
		}

		for (AFAdSDKEventsDelegate eventDelegate : ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).getEventsDelegateList())
			eventDelegate.onModalAdDisplayed();

		// reports the "modal ad displayed" event to native code
		((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(11);
		
		// registers monitoring event
		HashMap<String, String> attributesMap = new HashMap<String, String>();
		// The app and campaign ids are boxed to Long only to turn them into decimal strings; for
		// example, 42 becomes "42".
		attributesMap.put("target_app_id", ((Long) sushiView.m_nAdAppId).toString());
		attributesMap.put("campaign_id", ((Long) sushiView.m_nCampaignId).toString());
		attributesMap.put("ad_format", "8");

		sushiView.m_adDisplayEvents.trackEvent(sushiView.m_zoneId, 100, attributesMap);

	}

	public void onAnimationRepeat(Animation arg0) {

	}

	public void onAnimationStart(Animation arg0) {

	}
}
