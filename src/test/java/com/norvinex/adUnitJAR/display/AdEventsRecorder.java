package com.norvinex.adUnitJAR.display;

import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Takes the events the ad views track, as the SDK gets them, and the modal ads they finish.
 */
public class AdEventsRecorder implements AFAdSDKPrivateAdDisplayEvents {

	public final List<String> events = new ArrayList<String>();
	public final List<Long> finishedAds = new ArrayList<Long>();

	@Override
	public void trackEvent(String zoneId, int eventType, Map<String, String> eventAttributes) {
		events.add(zoneId + " " + eventType + " ta=" + eventAttributes.get("target_app_id") + " c="
				+ eventAttributes.get("campaign_id") + " fmt=" + eventAttributes.get("ad_format"));
	}

	@Override
	public void onModalAdFinished(String zoneId, long adAppId) {
		finishedAds.add(adAppId);
	}
}
