package com.norvinex.adUnitJAR.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnTouchListener;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that implements the native ad
 */
@SuppressWarnings("unused")
public class AFNativeAd {

	static final String CLASS_TAG = "AFAdSDK.AFNativeAd";

	Ad							m_ad;
	Context						m_context;
	String						m_zoneId;
	long						m_nAdAppId;
	long						m_nCampaignId;
	Ad.AFFlatAdType				m_nFlatAdType;
	String						m_strAdAppPackageName;
	String						m_strAdAppPrice					= "";

	AFAdSDKPrivateAdDisplayEvents m_adDisplayEvents;

	/**
	 * Constructor
	 */
	public AFNativeAd(String zoneId, Context context, Ad ad) {
		m_zoneId = zoneId;
		m_context = context;
		m_ad = ad;
	}

	/**
	 * Must be called before reportImpression, reportClick or reportDismissal, because it sets
	 * m_adDisplayEvents, which they all use. Each call also tracks a create event at once, so
	 * calling it twice records two creations.
	 */
	public void setAppDetails(long appId, long campaignId, String appPackageName, Ad.AFFlatAdType flatAdType, AFAdSDKPrivateAdDisplayEvents adEvents) {
		m_nAdAppId = appId;
		m_nCampaignId = campaignId;
		m_strAdAppPackageName = appPackageName;
		m_nFlatAdType = flatAdType;
		m_adDisplayEvents = adEvents;

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
		eventParams.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
		eventParams.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());

		m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitCreate, eventParams);
	}

	/** retrieve the app id that will be promoted by the ad */
	public long getAdAppId() {
		return m_nAdAppId;
	}

	/** retrieve the flat ad type for stats collection */
	public Ad.AFFlatAdType getFlatAdType() {
		return m_nFlatAdType;
	}

	/**
	 * Get the URL of the icon of an app and associated to the native ad
	 * the SDK creator needs to fetch the icon using this URL and set that image on his layout
	 *
	 * @return URL of the icon image
	 */
	public String getIconURL() {
		String iconURL = null;

		// Each content getter catches any exception, including a null ad or a null app, and
		// returns null instead. Callers must expect null for any field.
		try {
			iconURL = m_ad.getApp().getIconURL();
		} catch (Exception e) {
			// do nothing, iconURL is null
		}

		return iconURL;
	}

	/**
	 * Get the URLs of the screenshots of the app associated to the ad
	 */
	public List<String> getScreenshotURLs() {
		List<String> screenshotURLs = null;

		try {
			screenshotURLs = m_ad.getApp().getScreenShotURLs();
		} catch (Exception e) {
			// do nothing, screenshotURLs is null
		}

		return screenshotURLs;
	}

	/**
	 * Get the name of an app associated to the native ad
	 * the SDK creator can display that name anywhere he wants in his layout - ideally next to the icon
	 */
	public String getAppName() {
		String appName = null;

		try {
			appName = m_ad.getApp().getDisplayableTitle();
		} catch (Exception e) {
			// do nothing, appName is null
		}

		return appName;
	}

	/**
	 * Get the category of the app associated to the ad
	 */
	public String getAppCategory() {
		String appCategory = null;

		try {
			appCategory = m_ad.getApp().getCategory();
		} catch (Exception e) {
			// do nothing, appCategory is null
		}

		return appCategory;
	}

	/**
	 * Get the tagline of an app associated to the native ad
	 * A tagline is a short description of what the app does
	 * At the SDK creator discretion, it is up to him to decide if he wants to display it to the end consumer or not (due to limitations linked to the caller app layout)
	 */
	public String getAppTagline() {
		String tagline = null;

		try {
			tagline = m_ad.getApp().getTagline();
		} catch (Exception e) {
			// do nothing, tagline is null
		}

		return tagline;
	}

	/**
	 * Retrieve if the promoted app is free or not
	 */
	public boolean isFree() {
		boolean free = false;

		try {
			String price = m_ad.getApp().getPrice();
			// Only a null price or exactly "0" (case ignored) counts as free, so "0.00" reads as
			// paid. Any exception also reads as paid.
			if (price == null || price.equalsIgnoreCase("0")) {
				free = true;
			}
		} catch (Exception e) {
			// do nothing, free is false
		}

		return free;
	}

	/**
	 * Get the price text that has been set using setPriceText
	 * @return The price text, or an empty string if none was set
	 */
	public CharSequence getPriceText() {
		return m_strAdAppPrice;
	}

	/**
	 * Set the price text of the promoted app
	 * @param priceText The price text, null clears it
	 */
	public void setPriceText(CharSequence priceText) {
		// Null is stored as "", so getPriceText never returns null.
		if (priceText != null) {
			m_strAdAppPrice = priceText.toString();
		} else {
			m_strAdAppPrice = "";
		}
	}

	/**
	 * Get the star rating of an app associated to the native ad
	 * At the SDK creator discretion, it is up to him if he wants to display it to the end consumer or not and how (number next to 5 stars, graphically with stars, etc)
	 *
	 * @return The star rating value, or -1.0 if there was an error, 0.0 is a valid value
	 */
	public Double getStarRating() {
		Double starRating;

		try {
			// Prefers the average user rating and falls back to getRating. An unparsable string
			// such as "n/a" gives 0.0, "4.5" gives 4.5, and a failure reading the app gives -1.0.
			starRating = 0.0;
			String rating = m_ad.getApp().getAverageUserRating();
			if (rating == null)
				rating = m_ad.getApp().getRating();
			if (rating != null) {
				try {
					starRating = Double.parseDouble(rating);
				} catch (Exception e) {
					// do nothing, value 0.0 is picked by default
				}
			}
		} catch (Exception e) {
			starRating = -1.0; // an error happened
		}

		return starRating;
	}

	/**
	 * Get the call to action (CTA) text
	 * At the SDK creator discretion, it is up to him to decide if he adds such CTA or not
	 * This method is optional to push an ad
	 */
	public String getCallToActionButtonText() {
		return AFUtils.getActionButtonText();
	}

	/**
	 * The destination URL for the call to action, the URL the user goes to when he clicks on the call to action button, using the store if it is needed
	 *
	 * @return The destination URL of the call to action button
	 */
	public String getDestinationURL() {
		return AFUtils.getDestinationURL(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, m_nFlatAdType, m_nCampaignId);
	}

	/**
	 * Method to report an ad was displayed to the user, the impression is only recorded once
	 */
	public void reportImpression() {
		// send displayed event
		// SDK ad display metrics : ad unit was displayed
		if (m_nImpressionCheckState != 2) {
			// State 2 is set before tracking so the impression is recorded only once. Because the
			// check loop's default branch schedules nothing in state 2, this also ends the loop.
			m_nImpressionCheckState = 2;

			af_Log.v(CLASS_TAG, "record native ad impression");

			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
			eventParams.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
			eventParams.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());

			m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDisplay, eventParams);
		}
	}

	/**
	 * Method handling the tracking and displaying the payload (starting the store)
	 * when the user clicks on the call to action or on the whole view, the ad SDK must call this method
	 */
	public void reportClick() {
		af_Log.v(CLASS_TAG, "record native ad click");

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
		eventParams.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
		eventParams.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());

		m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, eventParams);

		// The click event is always tracked, but listeners, delegates, install tracking and the
		// store launch run only when there is a non-empty package name.
		if (m_strAdAppPackageName != null && m_strAdAppPackageName.length() > 0) {
			AFAdSDKEventsDelegate adSdkDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();

			// Listeners and delegates are notified before the store launches, which comes last.
			if (m_clickListener != null)
				m_clickListener.onNativeAdClicked(this);
			if (adSdkDelegate != null) {
				adSdkDelegate.onNativeAdClicked();
				adSdkDelegate.onLeaveApplication();
			}
			// getAFAdSDK must return a DefaultAFAdSDK here; any other type throws
			// ClassCastException.
			for (AFAdSDKEventsDelegate delegate : ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).getEventsDelegateList()) {
				delegate.onNativeAdClicked();
				delegate.onLeaveApplication();
			}

			// notify native side of ad app click
			((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(14);

			// track app install
			((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).trackAppInstall(m_nAdAppId, m_strAdAppPackageName);

			AFUtils.launchAppInStore(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, m_nFlatAdType, m_nCampaignId);
		}
	}

	/**
	 * report that the ad was dismissed, either by the user or automatically
	 */
	public void reportDismissal(boolean userInitiated) {
		// SDK ad display metrics : ad unit was dismissed
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
			eventParams.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
			eventParams.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());

			if (userInitiated) {
				m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissByUser, eventParams);
			} else {
				m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissAuto, eventParams);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// OPTIONAL CONVENIENCE METHODS :
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Set the view which will be monitored by the native ad for impressions and clicks
	 */
	public void registerViewForInteraction(View view) {

		// Shares the lock with onCheckForImpression, which runs on Timer threads, so the view and
		// timer fields change under one lock.
		synchronized (this) {
			// Cancels any running check chain so only one is active. Passing null stops checking,
			// but the old view keeps its touch and attach listeners.
			if (m_impressionCheckTimer != null) {
				m_impressionCheckTimer.cancel();
				m_impressionCheckTimer = null;
			}

			m_monitoredView = view;

			if (m_monitoredView != null) {
				// track clicks
				m_monitoredView.setClickable(true);
				m_monitoredView.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						// Only ACTION_UP counts, so a touch that ends on the view counts as a
						// click.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							af_Log.v(CLASS_TAG, "monitored view was clicked");
							reportClick();
						}
						// The event is not consumed, so the view's normal touch handling still
						// runs and performs the view's own click.
						return false; // call whatever is below this view for this event
					}
				});
				// The checks stop while the view is out of the window and start again when it is back.
				m_monitoredView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
					public void onViewAttachedToWindow(View view) {
						onCheckForImpression();
					}

					public void onViewDetachedFromWindow(View view) {
					}
				});

				// Starts from the current state. Once an impression has been reported (state 2),
				// no timer is scheduled.
				onCheckForImpression();
			}
		}
	}

	/**
	 * Set a click listener for the native ad view
	 */
	public void setOnClickListener(AFNativeAdClickListener listener) {
		m_clickListener = listener;
	}

	/**
	 * Listener for AFNativeAd clicks
	 */
	public interface AFNativeAdClickListener {

		/**
		 * Method handling the actions to do when the user clicks on the AD
		 */
		void onNativeAdClicked(AFNativeAd ad);

	}

	// ///////////////////////////////////////////////////////////////////////
	// Internal methods
	// ///////////////////////////////////////////////////////////////////////

	View			m_monitoredView;
	/**
	 * 0 = waiting for enough visibility, 1 = seen once and awaiting confirmation, 2 = impression
	 * reported.
	 */
	int 			m_nImpressionCheckState = 0;
	Timer			m_impressionCheckTimer = null;
	AFNativeAdClickListener m_clickListener = null;

	/**
	 * Method checking if the display of the native ad is proper and sending event
	 */
	void onCheckForImpression() {
		// Runs on the caller's thread first and afterwards on Timer threads, not the UI thread.
		synchronized (this) {
			// check for cancel
			if (m_monitoredView == null || m_monitoredView.getWindowToken() == null) {
				if (m_impressionCheckTimer != null) {
					m_impressionCheckTimer.cancel();
					m_impressionCheckTimer = null;
				}
				return;
			}

			boolean bEnoughIsDisplayed = false;

			Rect rVis = new Rect();
			// Both visible sides must be at least 30 px, and the visible area must be at least 60%
			// of the full size. Example: a 200x100 view needs at least 12000 visible px², such as
			// 200x60. The integer division truncates.
			if (m_monitoredView.getGlobalVisibleRect(rVis)
					&& rVis.width() >= 30
					&& rVis.height() >= 30
					&& rVis.width() * rVis.height() >= m_monitoredView.getWidth() * m_monitoredView.getHeight() * 6 / 10) {
				// at least 60% of the view must be visible to qualify
				bEnoughIsDisplayed = true;
			}

			// Each java.util.Timer owns a thread. The pending one is cancelled before a new one is
			// made, so at most one is pending.
			if (m_impressionCheckTimer != null) {
				m_impressionCheckTimer.cancel();
				m_impressionCheckTimer = null;
			}

			switch (m_nImpressionCheckState) {
			// When visible, re-check after 800 ms to confirm; otherwise poll again every 500 ms.
			case 0:
				if (bEnoughIsDisplayed) {
					// start timer for next check
					m_nImpressionCheckState = 1;
					m_impressionCheckTimer = new Timer();
					m_impressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							onCheckForImpression();
						}
					}, 800);
				} else {
					// start timer for next check
					m_nImpressionCheckState = 0;
					m_impressionCheckTimer = new Timer();
					m_impressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							onCheckForImpression();
						}
					}, 500);
				}
				break;

			case 1:
				// An impression needs two visible checks about 800 ms apart. A miss in between
				// drops back to state 0.
				if (bEnoughIsDisplayed) {
					// trigger event
					reportImpression();
				} else {
					// restart timer
					m_nImpressionCheckState = 0;
					m_impressionCheckTimer = new Timer();
					m_impressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							onCheckForImpression();
						}
					}, 500);
				}
				break;

			default:
				break;
			}
		}
	}
}
