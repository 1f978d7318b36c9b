/*
 * Shows a banner-sized sashimi ad for one zone and refreshes it on a timer. loadAd runs on the
 * Activity's UI thread: it asks the shared SDK for a minimal-format ad, replaces any current view,
 * and adds the new view only once its assets arrive. After a load or a no-fill, the timer is
 * rescheduled as a one-shot task that calls loadAd again with the stored zone. The color setters
 * are stored and reapplied to whichever sashimi view is current. Detaching from the window stops
 * the timer and releases the view.
 */
package com.norvinex.adUnitJAR.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.norvinex.adUnitJAR.display.AFHimonoSashimiView;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.appbooster.jar.af_Log;

import java.util.Timer;
import java.util.TimerTask;

public class AFAdSDKHimonoBannerView extends FrameLayout {

	private static final String CLASS_TAG = "AFAdSDK.AFAdSDKHimonoBannerView";

	AFAdSDKHimonoBannerViewDelegate m_delegate;
	int m_bannerWidth;
	int m_bannerHeight;

	private int m_backgroundColor = 0xffffffff;
	private int m_titleColor = 0xff474747;
	private int m_categoryColor = 0xffacacac;
	private int m_taglineColor = 0xff474747;

	private boolean m_refreshAutomatically = true;
	/**
	 * Seconds between refreshes; setRefreshInterval never lets it drop below 30.
	 */
	private int m_refreshInterval = 45; 

	private Timer m_timer;
	/**
	 * Stays false until the first loadAd, so startTimer schedules nothing before then, even if
	 * refresh settings change.
	 */
	private boolean m_allowedToLoad;

	/**
	 * Cleared when a view is replaced and set again only when the new view's assets arrive.
	 */
	boolean m_isLoaded;
	String m_zoneId;

	AFAdSDK m_adSdk;
	AFAdSDKSashimiView m_sashimiView;
	Context m_context;

	/**
	 * The context must be an Activity, because loadAd casts it to post work to the UI thread.
	 */
	public AFAdSDKHimonoBannerView(Context context, int width, int height) {
		super(context);

		m_adSdk = AFSDKFactory.getAFAdSDK();
		m_context = context;
		m_bannerWidth = width;
		m_bannerHeight = height;
	}

	public void setDelegate(AFAdSDKHimonoBannerViewDelegate delegate) {
		m_delegate = delegate;
	}

	public int getBackgroundColor() {
		return m_backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		m_backgroundColor = color;
		applyProperties();
	}

	public int getTitleColor() {
		return m_titleColor;
	}

	public void setTitleColor(int color) {
		m_titleColor = color;
		applyProperties();
	}

	public int getCategoryColor() {
		return m_categoryColor;
	}

	public void setCategoryColor(int color) {
		m_categoryColor = color;
		applyProperties();
	}

	public int getTaglineColor() {
		return m_taglineColor;
	}

	public void setTaglineColor(int color) {
		m_taglineColor = color;
		applyProperties();
	}

	public boolean isLoaded() {
		return m_isLoaded;
	}

	public boolean getRefreshAutomatically() {
		return m_refreshAutomatically;
	}

	public void setRefreshAutomatically(boolean automatically) {
		// Only an actual change matters; turning refresh on starts a fresh countdown if a load has
		// been requested.
		if (m_refreshAutomatically != automatically) {
			m_refreshAutomatically = automatically;
			if (m_refreshAutomatically) {
				startTimer();
			} else {
				stopTimer();
			}
		}
	}

	public int getRefreshInterval() {
		return m_refreshInterval;
	}

	public void setRefreshInterval(int intervalInSeconds) {
		// For example, 10 becomes 30; a changed value restarts the countdown from zero.
		if (intervalInSeconds < 30) {
			intervalInSeconds = 30; 
		}
		if (m_refreshInterval != intervalInSeconds) {
			m_refreshInterval = intervalInSeconds;
			startTimer();
		}
	}

	public void loadAd(String zoneId) {
		m_zoneId = zoneId;
		m_allowedToLoad = true;
		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Zero available ads takes the no-fill branch below; otherwise any pending refresh
				// is cancelled so it cannot fire while the view is swapped.
				if (m_adSdk.numberOfSashimiAdsAvailableForFormat(m_zoneId, AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal) != 0) {
					stopTimer();
					// The old view is removed and released first, so the banner stays empty until
					// the new assets arrive.
					if (m_sashimiView != null) {
						removeView(m_sashimiView);
						m_adSdk.releaseSashimiView(m_sashimiView);
						m_sashimiView = null;
					}
					m_isLoaded = false;
					// The size provider always reports the width and height given to the
					// constructor.
					m_sashimiView = m_adSdk.sashimiViewForSubclass(m_zoneId, AFHimonoSashimiView.class, new AFAdSDK.AFAdSizeProvider() {
						@Override
						public AFAdSDK.AFAdSize provideSize() {
							AFAdSDK.AFAdSize size = new AFAdSDK.AFAdSize();
							size.width = m_bannerWidth;
							size.height = m_bannerHeight;
							return size;
						}
					}, m_context);
					if (m_sashimiView != null) {
						// Colors are applied before any assets arrive, so the view is styled when
						// it is shown.
						applyProperties();
						m_sashimiView.setOnAssetsReceivedListener(new AFAdSDKSashimiView.AFAdSDKSashimiAssetsReceivedListener() {
							@Override
							public void onAssetsReceived() {
								af_Log.d(CLASS_TAG, "ad assets received");
								m_isLoaded = true;
								if (m_delegate != null) {
									m_delegate.himonoBannerViewDidLoadAd(AFAdSDKHimonoBannerView.this);	
								}
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								// The view is attached only here, and the next refresh is counted
								// from this point.
								addView(m_sashimiView, params);
								startTimer();
							}
						});
						m_sashimiView.setOnClickListener(new AFAdSDKSashimiView.AFAdSDKSashimiClickListener() {
							@Override
							public void onSashimiClicked(AFAdSDKSashimiView view) {
								af_Log.d(CLASS_TAG, "ad clicked");
								if (m_delegate != null) {
									m_delegate.himonoBannerViewDidRecordClick(AFAdSDKHimonoBannerView.this);
								}
							}
						});
						m_sashimiView.setOnDisplayListener(new AFAdSDKSashimiView.AFAdSDKSashimiDisplayListener() {
							@Override
							public void onSashimiDisplayed() {
								af_Log.d(CLASS_TAG, "ad displayed");
							}
						});
					} else {
						// A null view from the SDK is reported as the same "no fill" as having no
						// ads.
						af_Log.d(CLASS_TAG, "failed to load ad");
						if (m_delegate != null) {
							m_delegate.himonoBannerViewDidFailToLoadAd(AFAdSDKHimonoBannerView.this, "no fill");
						}
						startTimer();
					}
				} else {
					af_Log.d(CLASS_TAG, "no ad to load");
					if (m_delegate != null) {
						m_delegate.himonoBannerViewDidFailToLoadAd(AFAdSDKHimonoBannerView.this, "no fill");
					}
					startTimer();
				}
			}
		});
	}

	final void applyProperties() {
		if (m_sashimiView != null) {
			m_sashimiView.setBackgroundColor(m_backgroundColor);
			m_sashimiView.setTitleTextColor(m_titleColor);
			m_sashimiView.setCategoryTextColor(m_categoryColor);
			m_sashimiView.setTaglineTextColor(m_taglineColor);
		}
	}

	void startTimer() {
		if (m_allowedToLoad && m_refreshAutomatically) {
			stopTimer();
			m_timer = new Timer();
			// One-shot schedule, e.g. 45 seconds becomes 45000 ms; the next load outcome schedules
			// the following one.
			m_timer.schedule(new RefreshAdTimerTask(this), m_refreshInterval * 1000);
		}
	}

	void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		af_Log.d(CLASS_TAG, "onDetachedFromWindow");
		// Without this, the timer would keep reloading into a detached view.
		stopTimer();
		if (m_sashimiView != null) {
			removeView(m_sashimiView);
			m_adSdk.releaseSashimiView(m_sashimiView);
			m_sashimiView = null;
		}
		super.onDetachedFromWindow();
	}

	static class RefreshAdTimerTask extends TimerTask {

		final AFAdSDKHimonoBannerView owner;
		RefreshAdTimerTask(AFAdSDKHimonoBannerView view) {
			super();
			this.owner = view;
		}
		@Override
		public void run() {
			// Runs on the Timer's thread; loadAd moves the work to the UI thread.
			owner.loadAd(owner.m_zoneId);
		}
	}
}
