/*
 * A View that carries one ad's bitmaps, texts and ids for a host to read and draw, and reports
 * that ad's create, display, click and dismiss events to the SDK's event tracker. The host
 * constructs it with a zone id, the ad and a size provider, then calls setAppDetails, which stores
 * the tracker that every later event uses. onAssetsReceived stores the icon and screenshot and
 * requests layout. From then on onMeasure takes its size from the provider, fires the display
 * listener once and starts impression polling on Timer threads. That polling shares state with
 * reportImpression and internalCleanup under the view's own lock.
 */
package com.norvinex.adUnitJAR.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AFAdSDKSashimiView extends View {

	static final String CLASS_TAG = "AFAdSDK.AFAdSDKSashimiView";
	
    Context m_context;
    String m_zoneId;
    /**
     * Source for the URL, name, category, tagline, price and rating getters near the end of the
     * file; each of them catches any failure, so a null ad yields null, false or -1 rather than an
     * exception.
     */
    Ad m_ad;
    
    /**
     * When null, onMeasure always reports 0x0 and neither the display listener nor impression
     * polling is ever started.
     */
    AFAdSDK.AFAdSizeProvider m_sizeProvider;

	/**
	 * Set only once, by the first onAssetsReceived call; it gates the real measurement, the
	 * display notification and late listener callbacks.
	 */
	boolean m_bAssetsReceived;
	Bitmap m_adIconBitmap;
	Bitmap m_adScreenshotBitmap;
	AFAdSDKSashimiView.AFAdSDKSashimiAssetsReceivedListener m_assetsReceivedListener;

	String m_strAdAppName = "";
	String m_strAdAppCategory = "";
	String m_strAdAppDescription = "";
	String m_strAdAppPrice = "";
	
	long m_nAdAppId;
	long m_nCampaignId;
	Ad.AFFlatAdType m_nFlatAdType;
	String m_strAdAppPackageName;
	AFAdSDKPrivateAdDisplayEvents m_adDisplayEvents;
	
	AFAdSDKSashimiView.AFAdSDKSashimiDisplayListener m_displayListener;
	/**
	 * Shared by setOnDisplayListener and onMeasure so that onSashimiDisplayed fires at most once,
	 * whichever path reaches it first.
	 */
	boolean m_bDisplayNotified;
	
	AFAdSDKSashimiView.AFAdSDKSashimiClickListener m_clickListener;
	
	Timer m_impressionCheckTimer = null;
	/**
	 * 0 means not yet seen, 1 means seen visible and waiting 800 ms for confirmation, and 2 means
	 * the impression is recorded, which no path leaves. It is read and written under
	 * synchronized(this).
	 */
	int m_nImpressionCheckState = 0;
	/**
	 * Volatile because internalCleanup writes it without the view's lock while Timer threads read
	 * it inside onCheckForImpression.
	 */
	volatile boolean m_bImpressionCheckStopped = false;
	
	public AFAdSDKSashimiView(String strZoneId, Context context, Ad ad, AFAdSDK.AFAdSizeProvider sizeProvider) {
		super(context);
		m_zoneId = strZoneId;
		m_context = context;
		m_ad = ad;
		m_sizeProvider = sizeProvider;
	}
	
	public void setOnAssetsReceivedListener(AFAdSDKSashimiView.AFAdSDKSashimiAssetsReceivedListener listener) {
		m_assetsReceivedListener = listener;
		// A listener registered after the bitmaps arrived is called at once, so late registration
		// still gets exactly this one notification.
		if ((m_assetsReceivedListener != null) && (m_bAssetsReceived == true)) {
			m_assetsReceivedListener.onAssetsReceived();
		}
	}
	
	public void setOnDisplayListener(AFAdSDKSashimiView.AFAdSDKSashimiDisplayListener displayListener) {
		m_displayListener = displayListener;
		// Uses the same condition as onMeasure's sized branch, so a listener set after layout
		// still hears once. The flag is set before the callback, so a measure pass triggered from
		// inside it does not notify again.
		if ((m_sizeProvider != null) && (m_bAssetsReceived == true) && (m_displayListener != null) && (m_bDisplayNotified == false)) {
			m_bDisplayNotified = true;
			m_displayListener.onSashimiDisplayed();
		}
	}

	
	public void setOnClickListener(AFAdSDKSashimiClickListener listener) {
		m_clickListener = listener;
	}
	
	public enum AFAdSDKSashimiStyleMode {
		AFAdSDKSashimiMinimalStyleModeLight, AFAdSDKSashimiMinimalStyleModeDark
	}
	
	public enum AFAdSDKSashimiAssetTypeface {
		AFAdSDKSashimiAssetTypefaceRegular, AFAdSDKSashimiAssetTypefaceBold, AFAdSDKSashimiAssetTypefaceBlack
	}

	public enum AFAdSDKSashimiAssetBitmap {
		AFAdSDKSashimiAssetBitmapAdBadgeLight, AFAdSDKSashimiAssetBitmapAdBadgeDark, AFAdSDKSashimiAssetBitmapRoundedMask
	}
	
	public interface AFAdSDKSashimiAssetsReceivedListener {
		void onAssetsReceived();
	}
	
	public interface AFAdSDKSashimiDisplayListener {
		void onSashimiDisplayed();
	}
	
	public interface AFAdSDKSashimiClickListener {
		void onSashimiClicked(AFAdSDKSashimiView adView);
	}

	
	// Called when the icon and screenshot assets are ready.
	public void onAssetsReceived(Bitmap adIconBitmap, Bitmap adScreenshotBitmap) {
		// Only the first delivery is kept; later calls, even with different bitmaps, are ignored.
		if (m_bAssetsReceived == false) {
			m_bAssetsReceived = true;
			m_adIconBitmap = adIconBitmap;
			m_adScreenshotBitmap = adScreenshotBitmap;

			// Needed because earlier measure passes returned 0x0; the new pass takes the
			// provider's size.
			requestLayout();
			invalidate();
			
			if (m_assetsReceivedListener != null) {
				m_assetsReceivedListener.onAssetsReceived();
			}
		}
	}
	
	public Bitmap getAdIconBitmap() {
		return m_adIconBitmap;
	}
	
	public Bitmap getAdScreenshotBitmap() {
		return m_adScreenshotBitmap;
	}
	
	/**
	 * Must run before trackDismissal, onAdClicked or any impression, because they all dereference
	 * m_adDisplayEvents set here.
	 */
	public void setAppDetails(long nAppId, long nCampaignId, String strAdAppPackageName, Ad.AFFlatAdType nFlatAdType, AFAdSDKPrivateAdDisplayEvents adDisplayEvents)	{
		m_nAdAppId = nAppId;
		m_nCampaignId = nCampaignId;
		m_strAdAppPackageName = strAdAppPackageName;
		m_nFlatAdType = nFlatAdType;
		m_adDisplayEvents = adDisplayEvents;
		
    	// trackDismissal, onAdClicked and onSashimiAdImpression build the same three keys, so
    	// every event for this ad carries matching app, campaign and format ids.
    	HashMap<String, String> eventSpecifics = new HashMap<String, String>();
    	eventSpecifics.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
    	eventSpecifics.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
    	eventSpecifics.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());
    	m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitCreate, eventSpecifics);
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Asset accessors
	//
	////////////////////////////////////////////////////////////////////////////////

	public void finish() {
	}
	
	/**
	 * True logs a dismissal by the user, false an automatic one.
	 */
	public void trackDismissal(boolean isDisplayed) {
    	HashMap<String, String> eventSpecifics = new HashMap<String, String>();
    	eventSpecifics.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
    	eventSpecifics.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
    	eventSpecifics.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());
    	if (isDisplayed) {
    		m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissByUser, eventSpecifics);
    	}
    	else {
    		m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissAuto, eventSpecifics);
    	}
	}
	
	public long getAdAppId() {
		return m_nAdAppId;
	}
	
	public Ad.AFFlatAdType getFlatAdType() {
		return m_nFlatAdType;
	}
	
	/**
	 * Always light; setStyleMode ignores its argument and the colour getters below return fixed
	 * values whatever their setters receive.
	 */
	public AFAdSDKSashimiStyleMode getStyleMode() {
		return AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;
	}
	
	public void setStyleMode(AFAdSDKSashimiStyleMode mode) {
	}
	
    /**
     * Maps each enum value to a packaged font file loaded through AFUtils; a null argument throws
     * NullPointerException at the switch.
     */
    public Typeface getTypeface(AFAdSDKSashimiAssetTypeface typeface) {
    	Typeface assetTypeface = null;
    	switch (typeface)
    	{
    	case AFAdSDKSashimiAssetTypefaceRegular:
    		assetTypeface = AFUtils.loadStaticTypeface(m_context, "affont.ttf");
    		break;
    	case AFAdSDKSashimiAssetTypefaceBold:
    		assetTypeface = AFUtils.loadStaticTypeface(m_context, "affontbold.ttf");
    		break;
    	case AFAdSDKSashimiAssetTypefaceBlack:
    		assetTypeface = AFUtils.loadStaticTypeface(m_context, "affontblack.ttf");
    		break;
    	}
    	return assetTypeface;
    }
    
	/**
	 * Maps each enum value to a packaged image name loaded through AFUtils; a null argument throws
	 * at the switch.
	 */
	public BitmapDrawable getAssetDrawable(AFAdSDKSashimiAssetBitmap bitmap) {
		BitmapDrawable assetBitmap = null;
		switch (bitmap)
		{
		case AFAdSDKSashimiAssetBitmapAdBadgeLight:
			assetBitmap = AFUtils.loadStaticBitmap(m_context, "adbadgedark.png");
			break;
		case AFAdSDKSashimiAssetBitmapAdBadgeDark:
			assetBitmap = AFUtils.loadStaticBitmap(m_context, "adbadgelight.png");
			break;
		case AFAdSDKSashimiAssetBitmapRoundedMask:
			assetBitmap = AFUtils.loadStaticBitmap(m_context, "round_mask.png");
			break;
		}
		return assetBitmap;
	}

	public Bitmap multiplyBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		return AFUtils.multiplyBitmaps(bitmap1, bitmap2);
	}
	
	public int getContentBackgroundColor() {
		return Color.WHITE;
	}
	public void setContentBackgroundColor(@SuppressWarnings("unused") int nColor) {
	}

	
	public CharSequence getTitleText() {
		return (m_strAdAppName != null ? m_strAdAppName : "");
	}
	/**
	 * Null becomes "", so, like the other text fields, this one is never null after construction
	 * or any setter.
	 */
	public void setTitleText(CharSequence charSequence) {
		if (charSequence != null) {
			m_strAdAppName = charSequence.toString();
		}
		else {
			m_strAdAppName = "";
		}
	}

	public int getTitleTextColor() {
		return Color.WHITE;
	}
	public void setTitleTextColor(@SuppressWarnings("unused") int nColor) {
	}

	
	public CharSequence getCategoryText() {
		return (m_strAdAppCategory != null ? m_strAdAppCategory : "");
	}
	public void setCategoryText(CharSequence charSequence) {
		if (charSequence != null) {
			m_strAdAppCategory = charSequence.toString();
		}
		else {
			m_strAdAppCategory = "";
		}
	}

	public int getCategoryTextColor() {
		return Color.WHITE;
	}
	public void setCategoryTextColor(@SuppressWarnings("unused") int nColor) {
	}

	
	public CharSequence getTaglineText() {
		return (m_strAdAppDescription != null ? m_strAdAppDescription : "");
	}
	public void setTaglineText(CharSequence charSequence) {
		if (charSequence != null) {
			m_strAdAppDescription = charSequence.toString();
		}
		else {
			m_strAdAppDescription = "";
		}
	}

	public int getTaglineTextColor() {
		return Color.WHITE;
	}
	public void setTaglineTextColor(@SuppressWarnings("unused") int nColor) {
	}

	
	public CharSequence getPriceText() {
		// No null check is needed here because the field starts as "" and setPriceText stores ""
		// for null.
		return m_strAdAppPrice;
	}
	public void setPriceText(CharSequence charSequence) {
		if (charSequence != null) {
			m_strAdAppPrice = charSequence.toString();
		}
		else {
			m_strAdAppPrice = "";
		}
	}

	public int getPriceTextColor() {
		return Color.WHITE;
	}
	public void setPriceTextColor(@SuppressWarnings("unused") int nColor) {
	}

	public int getPriceBackgroundColor() {
		return Color.WHITE;
	}
	public void setPriceBackgroundColor(@SuppressWarnings("unused") int nBackgroundColor) {
	}
	
	
	public boolean canDrawPrice() {
		// The decision lives in AFUtils and is based only on the stored price text.
		return AFUtils.canDrawPriceString(m_strAdAppPrice);
	}

	public int getCallToActionButtonColor(@SuppressWarnings("unused") boolean bStateFocused) {
		return Color.WHITE;
	}
	public void setCallToActionButtonColor(@SuppressWarnings("unused") boolean bStateFocused, @SuppressWarnings("unused") int nColor) {
	}

	public int getIconBorderColor() {
		return Color.WHITE;
	}
	public void setIconBorderColor(@SuppressWarnings("unused") int nColor) {
	}


	public int getBlurOverlayColor() {
		// ARGB value: white at partial opacity.
		return 0x4CFFFFFF;
	}
	public void setBlurOverlayColor(@SuppressWarnings("unused") int nColor) {
	}

	public float getBlurRadius() {
		return 30.0f;
	}
	public void setBlurRadius(@SuppressWarnings("unused") float fBlurRadius) {
	}
	
    
	////////////////////////////////////////////////////////////////////////////////
	//
	// Views methods
	//
	////////////////////////////////////////////////////////////////////////////////

	protected void onAdClicked() {
    	// The click event is logged before the package-name check, so it is recorded even when
    	// nothing is launched.
    	HashMap<String, String> eventSpecifics = new HashMap<String, String>();
    	eventSpecifics.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
    	eventSpecifics.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
    	eventSpecifics.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());
    	m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, eventSpecifics);
    	

    	// do something only if there is a ad set.
    	if ((m_strAdAppPackageName != null) && (m_strAdAppPackageName.length() > 0)) {
    		
    		// add delegates notification
    		AFAdSDKEventsDelegate delegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
    		// The single registered delegate is notified first, then each delegate in the list;
    		// each receives onInStreamAdClicked before onLeaveApplication.
    		if (delegate != null) {
    			delegate.onInStreamAdClicked();
    			delegate.onLeaveApplication();
    		}
    		List<AFAdSDKEventsDelegate> delegateList = ((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).getEventsDelegateList();
    		for (AFAdSDKEventsDelegate addedDelegate : delegateList) {
    			addedDelegate.onInStreamAdClicked();
    			addedDelegate.onLeaveApplication();
    		}
    		
    		// report event to native code
    		((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(14);

			// The host's listener runs after the SDK delegates and the native report, and before
			// the store is opened.
			if (m_clickListener != null) {
				m_clickListener.onSashimiClicked(this);
			}

			// And open the app
			((DefaultAFAdSDK)AFSDKFactory.getAFAdSDK()).trackAppInstall(m_nAdAppId, m_strAdAppPackageName);
			// The install is tracked before the store launch, using the same app id and package
			// name.
			AFUtils.launchAppInStore(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, m_nFlatAdType, m_nCampaignId);
    	}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both the provider and the bitmaps exist, the view takes no space.
		if ((m_sizeProvider != null) && (m_bAssetsReceived == true)) {
			AFAdSDK.AFAdSize adSize = m_sizeProvider.provideSize();

			// The provider's height in pixels, raised below to a floor that depends on screen
			// density.
			int heightSpec = adSize.height;
			
			// see if we reached the minimum height; otherwise, override the height
			float minimumHeight = 48; // for MDPI
			// Example: density 1.5 gives a 72 px floor and density 3.0 gives 110. If the context
			// is not an Activity the cast throws, the empty catch swallows it, and the 48 px
			// default stands.
			try {
		        DisplayMetrics metrics = new DisplayMetrics();
		        ((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        if (metrics.density <= 1.0f) {
		        	minimumHeight = 48;
		        }
		        if (metrics.density > 1.0f && metrics.density <= 1.5) {
		        	minimumHeight = 72;
		        }
		        if (metrics.density > 1.5f && metrics.density <= 2.0) {
		        	minimumHeight = 96;
		        }
		        if (metrics.density > 2.0f) {
		        	minimumHeight = 110;
		        }
		        af_Log.d(CLASS_TAG, "density is " + metrics.density + ", min height is " + minimumHeight);
			}
			catch (Exception e) { }
			
			if (heightSpec < (int)minimumHeight) {
				heightSpec = (int)minimumHeight;
			}
			
			// UNSPECIFIED's mode bits are zero, so each packed value equals the plain size for
			// in-range sizes.
			setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(adSize.width, MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.UNSPECIFIED));
			
			if ((m_displayListener != null) && (m_bDisplayNotified == false)) {
				m_bDisplayNotified = true;
				m_displayListener.onSashimiDisplayed();
			}
			
			// A null timer means no check is queued. After state 2 the timer stays null, so each
			// later measure re-enters onCheckForImpression, which then does nothing.
			synchronized (this) {
				if (m_impressionCheckTimer == null) {
					onCheckForImpression();
				}
			}
		}
		else {
			setMeasuredDimension(0, 0);
		}
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    // Checks whether the sashimi is visible enough on screen; an impression is recorded
    // once it stays visible for 800 ms, otherwise visibility is checked again every 500 ms.
    void onCheckForImpression() {
    	// Runs on the measuring thread when first called, then on Timer threads; the lock keeps
    	// those runs from overlapping the state and timer updates.
    	synchronized (this) {
    		if (m_bImpressionCheckStopped)
    			return;

    		// check if we are being displayed on screen
    		boolean bVisibleOnScreen = false;
    		Rect visibleRect = new Rect();
    		// Each side must be at least 30 px and the area at least 60% of the view's. Example: a
    		// 200x100 view needs 12000 px², so a visible 200x60 strip counts but 200x59 does not.
    		if ((getGlobalVisibleRect(visibleRect) == true) && (visibleRect.width() >= 30) && (visibleRect.height() >= 30)) {
    			// view is at least partially visible
    			
    			// if rect is at least (60% * w * h) pixels large, then we consider the view to be visible 
    			if ((visibleRect.width() * visibleRect.height()) >= ((getWidth() * getHeight() * 6) / 10)) {
    				bVisibleOnScreen = true;
    			}
    		}
    		
    		// invalidate the previous timer if one was in progress
    		if (m_impressionCheckTimer != null) {
    			// Only one check stays pending, whatever path queued the last one.
    			m_impressionCheckTimer.cancel();
    			m_impressionCheckTimer = null;
    		}
    		
    		// Example: seen visible at time t moves to state 1; if still visible at t+800 ms the
    		// impression is recorded. If hidden at either check, the state returns to 0 and
    		// polling continues every 500 ms.
    		switch (m_nImpressionCheckState) {
    		
    		// Impression was already reported
    		case 2:
    			// do nothing
    			break;
    		
            // Currently hidden
    		case 0:
    			if (bVisibleOnScreen == true) {
    				// start a 0.8 timer
    				m_nImpressionCheckState = 1;
    				// Each schedule creates a new java.util.Timer, which runs its task on its own
    				// background thread.
    				m_impressionCheckTimer = new Timer();
    				m_impressionCheckTimer.schedule(new TimerTask() {

						@Override
						public void run() {
		    				onCheckForImpression();
						}
    				}, 800);
    			}
    			else {
    				// not visible anymore; let's check again in 500ms?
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
    		
    		// Currently visible
    		case 1:
    			if (bVisibleOnScreen == true) {
    				// record an impression, and set the state to impression already recorded
    				m_nImpressionCheckState = 2;
    				// No timer is scheduled here, so polling ends once the impression is logged.
    				onSashimiAdImpression();
    			}
    			else {
    				// not visible anymore; let's check again in 500ms?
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
    		} 
    		
    	}
    }
    
    void onSashimiAdImpression() {
    	// Reached from the confirmed visibility check or from reportImpression, both of which set
    	// state 2 first under the lock, so it logs at most once per view.
    	af_Log.v(CLASS_TAG, "record Sashimi ad impression");
    	HashMap<String, String> eventSpecifics = new HashMap<String, String>();
    	eventSpecifics.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
    	eventSpecifics.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
    	eventSpecifics.put("ad_format", Integer.valueOf(AFUtils.getEventAdFormat(m_nFlatAdType)).toString());
    	m_adDisplayEvents.trackEvent(m_zoneId, AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDisplay, eventSpecifics);
    }

	public void internalCleanup() {
		// Not under the view's lock: the caller holds the SDK's, which the timer's impression
		// takes inside the view's. A check that is running sees the flag on its next turn.
		m_bImpressionCheckStopped = true;
        // Timer.cancel drops any task not yet started; a task already running finishes and then
        // returns on the stop flag.
        if (m_impressionCheckTimer != null) {
        	m_impressionCheckTimer.cancel();
        	m_impressionCheckTimer = null;
        }
	}
	
	public String getIconURL() {
        // These getters read through the ad's app object and turn any exception, such as a null ad
        // or app, into a null result.
        String retVal = null;
		try {
			retVal = m_ad.getApp().getIconURL();
		}
		catch (Exception e) {}
        
        return retVal;		
	}

	public List<String> getScreenshotURLs() {
        List<String> retVal = null;
		try {
			retVal = m_ad.getApp().getScreenShotURLs();
		}
		catch (Exception e) {}
        
        return retVal;		
	}
	
	public String getAppName() {
		String retVal = null;
		try {
			retVal = m_ad.getApp().getDisplayableTitle();
		}
		catch (Exception e) {}
		return retVal;
	}

	public String getAppCategory() {
		String retVal = null;
		try {
			retVal = m_ad.getApp().getCategory();
		}
		catch (Exception e) {}
		return retVal;
	}
	
	public String getAppTagline() {
		String retVal = null;
		try {
			retVal = m_ad.getApp().getTagline();
		}
		catch (Exception e) {}
		return retVal;
	}
	
	public boolean isFree() {
		// True when the price is null or exactly "0"; "0.00", "0.99" or any failure gives false.
		boolean bRetVal = false;
		try {
			String price = m_ad.getApp().getPrice();
			if ((price == null) || price.equalsIgnoreCase("0")) {
				bRetVal = true;
			}
		}
		catch (Exception e) {}
		return bRetVal;
	}
	
	public Double getStarRating() {
		// Uses the average user rating, or the general rating when that is null. Example: "4.5"
		// gives 4.5; null or unparsable text gives 0; a failure reaching the app gives -1.
		double starRating;
		try {
			String strRating = m_ad.getApp().getAverageUserRating();
			if (strRating == null) {
				// Since we don't have average user rating, let's use general rating
				strRating = m_ad.getApp().getRating();
			}
			if (strRating == null) {
				starRating = 0;
			}
			else {
				try {
					starRating = Double.parseDouble(strRating);
				}
				catch (Exception e) {
					starRating = 0;
				}
			}
		}
		catch (Exception e) {
			starRating = -1;
		}
		return starRating;
	}
	
	public String getCallToActionButtonText() {
		return AFUtils.getActionButtonText();
	}

	public String getDestinationURL() {
		// Built from the same arguments that onAdClicked passes to launchAppInStore.
		return AFUtils.getDestinationURL(m_ad, m_zoneId, m_context, m_nAdAppId, m_strAdAppPackageName, m_nFlatAdType, m_nCampaignId);
	}

	public void reportImpression() {
		// Lets the host record an impression without the visibility check. State 2 stops later
		// polling from logging it again, and an earlier automatic impression makes this a no-op.
		synchronized (this) {
			if (m_nImpressionCheckState != 2) {
				m_nImpressionCheckState = 2;
				onSashimiAdImpression();
			}
		}
	}

	public void reportClick() {
		// Follows the same path as an in-view click: tracking, delegates, native report, listener
		// and store launch.
		onAdClicked();
	}
	
	public Bitmap getExtScreenshotAsBitmap(float cornerRadius, int maxWidth, int maxHeight)	{
		try	{
			if (m_adScreenshotBitmap != null) {
				// The blur radius is the integer part of (14 + cornerRadius) / 15, so a radius of
				// 16 gives 2 and any radius below 1 gives 0.
				Bitmap blurredScreenshot = AFUtils.blurBitmap(Bitmap.createScaledBitmap(m_adScreenshotBitmap, 50, 50, true), (int)((14.0f + cornerRadius) / 15.0f));
				BitmapDrawable screenshotLayer = new BitmapDrawable(m_context.getResources(), blurredScreenshot);
				BitmapDrawable phoneLayer = AFUtils.loadStaticBitmap(m_context, "phone_front.png");
				Bitmap phoneShotBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
				Canvas adCanvas = new Canvas(phoneShotBitmap);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setFilterBitmap(true);
				
				// translucent overlay for the background
				Paint darkenPaint = new Paint();
				darkenPaint.setColor(0x2CFFFFFF);
				
				int screenshotImageWidth = m_adScreenshotBitmap.getWidth();
				int screenshotImageHeight = m_adScreenshotBitmap.getHeight();
				
				// Scales the background to cover the whole canvas. Example: a 480x800 shot on
				// 300x200 first gets width 120, which is too narrow, so it becomes 300x500.
				int scaledWidth = screenshotImageWidth * maxHeight / screenshotImageHeight;
				int scaledHeight = maxHeight;
				if (scaledWidth < maxWidth) {
					scaledWidth = maxWidth;
					scaledHeight = screenshotImageHeight * maxWidth / screenshotImageWidth;
				}
				// Enlarged by a tenth and centred, so the 300x500 example spans (-15,-175) to
				// (315,375) and overflows the canvas on every side.
				int newWidth = scaledWidth + (scaledWidth / 10);
				int newHeight = scaledHeight + (scaledHeight / 10);
				int centerX = maxWidth / 2;
				int centerY = maxHeight / 2;
				
				screenshotLayer.setBounds(centerX - newWidth / 2, centerY - newHeight / 2,
						centerX + newWidth / 2, centerY + newHeight / 2);
				
				screenshotLayer.draw(adCanvas);
				
				// draw a translucent rect over it
				RectF darkenRect = new RectF(-1.0f, -1.0f, maxWidth + 1, maxHeight + 1);
				adCanvas.drawRect(darkenRect, darkenPaint);

				// draw the phone; compute its final width and height
				int imageWidth = m_adScreenshotBitmap.getWidth();
				int imageHeight = m_adScreenshotBitmap.getHeight();

		        // The screenshot fills half the canvas width at its own aspect ratio; in the
		        // example it is 150x250 at left 75. Top is 0 for any positive dimensions.
		        final int phoneDstWidth = (int)(maxWidth * 0.5);
		        final int phoneDstHeight = imageHeight * phoneDstWidth / imageWidth;
		        final int phoneDstLeft = (maxWidth - phoneDstWidth) / 2;
		        final int phoneDstTop = (phoneDstHeight < 0) ? ((0 - phoneDstHeight) / 2) : 0;
			
		        // The frame extends past the screenshot's rectangle by constant offsets, each
		        // scaled by the same ratio of destination size to screenshot size.
		        phoneLayer.setBounds(phoneDstLeft - (28 * phoneDstWidth / imageWidth), phoneDstTop - (93 * phoneDstHeight / imageHeight),
		        			(phoneDstLeft + phoneDstWidth) + ((phoneLayer.getBitmap().getWidth() - 512) * phoneDstWidth / imageWidth),
			        		(phoneDstTop + phoneDstHeight) + ((phoneLayer.getBitmap().getHeight() - 954) * phoneDstHeight / imageHeight));
				phoneLayer.draw(adCanvas);
			
				// Drawn last so the sharp screenshot sits on top of the blurred background and the
				// frame.
				adCanvas.drawBitmap(m_adScreenshotBitmap, null, new Rect(phoneDstLeft, phoneDstTop, phoneDstLeft + phoneDstWidth, phoneDstTop + phoneDstHeight), paint);
				return phoneShotBitmap;
			}
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception in getExtScreenshotAsBitmap: " + e.toString());
		}
		// Also returned when no screenshot has been received yet.
		return null;
	}
}
