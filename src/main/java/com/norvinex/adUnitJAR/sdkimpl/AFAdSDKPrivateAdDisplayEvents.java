/*
 * Declares event codes and callbacks that ad units use to report creation, display, click and
 * dismissal per zone.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.util.Map;

/**
 * Internal interface for ad display events
 */
public interface AFAdSDKPrivateAdDisplayEvents {
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// tracking types

	public static final int		AFSDKEventTypeAdUnitDisplay             = 100;
	public static final int		AFSDKEventTypeAdUnitClick               = 101;
	public static final int		AFSDKEventTypeAdUnitDismissByUser       = 102;
	/**
	 * Codes are not contiguous (auto dismissal 107, creation 106), so don't treat them as a range.
	 */
	public static final int		AFSDKEventTypeAdUnitDismissAuto         = 107;
	// native ads
	public static final int		AFSDKEventTypeAdUnitCreate              = 106;

	/**
	 * Native ads pass target_app_id, campaign_id and ad_format as attributes.
	 */
	public abstract void trackEvent(String zoneId, int eventType, Map<String, String> eventAttributes);

	public abstract void onModalAdFinished(String zoneId, long adAppId);

}
