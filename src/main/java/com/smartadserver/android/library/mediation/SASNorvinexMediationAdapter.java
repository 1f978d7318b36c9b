/*
 * Connects an ad view to the com.mngads SDK as a mediation adapter. requestAd stores the request
 * handler and view and reads the PUBLISHER_ID parameter. If the view is a SASBannerView, it builds
 * a banner sized to the view's height; otherwise it loads a displayable native ad that is shown as
 * an interstitial. Two inner listener classes read the stored handler and view when SDK callbacks
 * arrive, and report loads, failures and clicks back. destroy clears those references, so load
 * callbacks that arrive later return early.
 */
package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.mngads.sdk.listener.MNGHimonoAdListener;
import com.mngads.sdk.listener.MNGNativeAdListener;
import com.mngads.sdk.listener.MNGSushiAdListener;
import com.mngads.sdk.nativead.MNGDisplayableNativeAd;
import com.mngads.sdk.nativead.MNGHimonoAd;
import com.mngads.sdk.nativead.MNGNativeAd;
import com.mngads.sdk.nativead.MNGSushiAd;
import com.mngads.sdk.util.MNGAdSize;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASUtil;

import java.util.HashMap;

/**
 * Mediation Adapter for Norvinex.
 *
 * Expected parameter:
 * PUBLISHER_ID : the Publisher ID
 */
public class SASNorvinexMediationAdapter implements SASMediationSDKAdapter {

	// constants
	private static final String TAG = "SASNorvinexMediationAdapter";
	
	/**
	 * When the map lacks this key, get returns null, and that null is passed on as the publisher
	 * id.
	 */
	private static final String PUBLISHER_ID_KEY = "PUBLISHER_ID";
	
	
	/**
	 * At most one of these two is set after a request: requestAd clears both first, and then only
	 * one branch fills its field.
	 */
	private MNGDisplayableNativeAd interstitial;
	private MNGHimonoAd bannerAdView;

	/* Result of the request */
	private View adView = null;
	
	
	/* listeners */
	private MNGHimonoAdListener bannerListener;
	/**
	 * A single instance serves both the native-ad callbacks and the sushi-ad callbacks of an
	 * interstitial.
	 */
	private MNGNativeAdListenerImpl interstitialListener;
	
	/**
	 * Set on each requestAd and nulled by destroy; the listeners read the current value at
	 * callback time, so reused listeners always report to the latest handler.
	 */
	private AdRequestHandler adRequestHandler;
	private SASAdView sasAdView = null;
	
	
	// to be sure init is called only once.
	private boolean initNorvinexDone = false;


	/**
	 * Runs once per adapter, guarded by initNorvinexDone, so every later request reuses the same
	 * two listener objects.
	 */
	public void init() {
		// Create the listener
		bannerListener = new MNGHimonoAdListenerImpl();
		interstitialListener = new MNGNativeAdListenerImpl();
	}

	/**
	 * With density 2.0 and a view 600 px high, the height becomes 300 dp. That is compared first
	 * with the rectangle size's height, then with the 90 banner's, and otherwise falls back to the
	 * 50 banner. A view that is not laid out yet reports height 0 and always gets the 50 banner.
	 */
	private void createAppropriateSizedBanner() {
		/**
		 * Pick the most relevant format according to the available height
		 */
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) sasAdView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		int width = Math.round(sasAdView.getWidth() / density);
		// Dividing by density turns pixels into density-independent units, so the comparisons
		// below match the size heights whatever the screen density.
		int height = Math.round(sasAdView.getHeight() / density);

		// get MNGAdsSize
		MNGAdSize mngAdSize;
		if(height >= MNGAdSize.getMNGAdsSizeHeight250Rectangle().getHeight()){
			mngAdSize = MNGAdSize.getMNGAdsSizeHeight250Rectangle();
		}
		else if(height >= MNGAdSize.getMNGAdsHeight90Banner().getHeight()){
			mngAdSize = MNGAdSize.getMNGAdsHeight90Banner();
		}
		else{
			mngAdSize = MNGAdSize.getMNGAdsHeight50Banner();
		}

		bannerAdView = new MNGHimonoAd(sasAdView.getContext(), mngAdSize); // banner
		bannerAdView.setRefreshAutomatically(false);
		
		// set size
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				Math.round(mngAdSize.getHeight()*density));
		// center the banner
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		bannerAdView.setLayoutParams(params);
	}
	
	@Override
	public void requestAd(SASAdView sasAdView,
							 HashMap<String, String> parameterMap,
							 AdRequestHandler adRequestHandler) {
		
		// store data
		this.adRequestHandler = adRequestHandler;
		this.sasAdView = sasAdView;

		// read parameters
		String publisherId = parameterMap.get(PUBLISHER_ID_KEY);
	
		if(! initNorvinexDone){
			this.init();
			initNorvinexDone = true;
		}


		// clean potential previous ad views
		cleanPreviousBanner();	
		// Because both fields are nulled here, the bannerAdView null check below always passes, so
		// each banner request builds a fresh banner sized to the view as it is now.
		cleanPreviousInterstitial();
		
		// Any view that is not a SASBannerView takes the interstitial path.
		if (sasAdView instanceof SASBannerView) {
			
			if(bannerAdView == null) {
				this.createAppropriateSizedBanner();

				if(SASUtil.debugModeEnabled){
					bannerAdView.setBackgroundColor(Color.CYAN);
				}
			}

			// set listener
			bannerAdView.setHimonoListener(bannerListener);

			// load banner
			bannerAdView.loadAd(publisherId);
			
			// set ad view
			this.adView = bannerAdView;
	
		} else{
			// load interstitial
			interstitial = new MNGDisplayableNativeAd(sasAdView.getContext(), publisherId);
			// The listener is attached before loadAd so that no load callback is missed.
			interstitial.setNativeAdListener(interstitialListener);
			
			// load ad
			interstitial.loadAd();
			
			// no ad view for interstitials
			this.adView = null;
		} 
	}

	private void cleanPreviousInterstitial() {
		interstitial = null;
	}

	private void cleanPreviousBanner() {
		bannerAdView = null;
	}

	@Override
	public View getAdView() {
		// return the newly loaded ad view if any.
		return adView;
	}

	@Override
	public void destroy() {
		// After this, the banner load callbacks and onAdLoaded and onError all return without
		// reporting.
		this.adRequestHandler = null;
		this.sasAdView = null;

		cleanPreviousBanner();
		cleanPreviousInterstitial();
	}

	/*
	 * Listeners
	 */
	private class MNGHimonoAdListenerImpl implements MNGHimonoAdListener {

		@Override
		public void himonoBannerViewDidLoadAd(MNGHimonoAd adView) {
			SASUtil.logDebug(TAG, "Norvinex himonoBannerViewDidLoadAd for banner");
			
			// Skips callbacks that arrive after destroy, or before any request.
			if (adRequestHandler == null || sasAdView == null) {
				return;
			}

			adRequestHandler.adRequestSucceeded();
			
			sasAdView.getMRAIDController().setState("default");
		}

		@Override
		public void himonoBannerViewDidFailToLoadAd(MNGHimonoAd ad, Exception error) {
			SASUtil.logDebug(TAG, "Norvinex  himonoBannerViewDidFailToLoadAd for banner");
			
			if (adRequestHandler == null) {
				return;
			}

			adRequestHandler.adRequestFailed(error.getMessage());
		}

		@Override
		public void himonoBannerViewDidRecordClick(MNGHimonoAd ad) {
			SASUtil.logDebug(TAG, "Norvinex  himonoBannerViewDidRecordClick for banner");
			
			adRequestHandler.adWasClicked();
		}
	}

	// will be notified by both MNGNativeAdListener and MNGSushiAdListener
	private class MNGNativeAdListenerImpl implements MNGNativeAdListener, MNGSushiAdListener  {

		@Override
		public void onError(MNGNativeAd ad, Exception error) {
			SASUtil.logDebug(TAG, "Norvinex onError for interstitial");
			
			if (adRequestHandler == null) {
				return;
			}

			adRequestHandler.adRequestFailed(error.getMessage());
		}

		@Override
		public void onAdLoaded(MNGNativeAd ad) {
			if (adRequestHandler == null || sasAdView == null) {
				return;
			}

			// The handler's return value decides whether the interstitial is actually shown;
			// success is reported and the MRAID state is set either way.
			boolean shouldDisplay = adRequestHandler.adRequestSucceeded();

			sasAdView.getMRAIDController().setState("default");

			if(shouldDisplay){
				// use a custom close for the interstitial
				if(sasAdView!=null) {
					sasAdView.getMRAIDController().setExpandUseCustomCloseProperty(true);
				}

				// display the interstitial
				if(ad instanceof MNGDisplayableNativeAd){

					// display the ad
					MNGSushiAd sushiAd = ((MNGDisplayableNativeAd) ad).getSushiAd(); // cast needed to access the sushi ad
					// Registering this same object routes the sushi ad's clicks, display and
					// dismissal to the methods below.
					sushiAd.setSushiAdListener(this);
					sushiAd.showAd();
				}
			}
		}

		@Override
		public void onAdClicked(MNGNativeAd ad) {
			// Clicks are reported through onAdClicked(MNGSushiAd)
		}
		@Override
		public void onAdClicked(MNGSushiAd ad) {
			SASUtil.logDebug(TAG, "Norvinex onAdClicked for interstitial1");
			
			adRequestHandler.adWasClicked();
		}

		@Override
		public void onInterstitialDisplayed(MNGSushiAd ad) {
			SASUtil.logDebug(TAG, "Norvinex onInterstitialDisplayed for interstitial");
		}	

		@Override
		public void onInterstitialDismissed(MNGSushiAd ad) {
			SASUtil.logDebug(TAG, "Norvinex onInterstitialDismissed for interstitial1");

			// When destroy has already run, sasAdView is null and nothing is closed.
			if(sasAdView!= null){
				// The close runs on the UI thread on the view held when it was posted.
				final SASAdView viewToClose = sasAdView;
				viewToClose.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						viewToClose.close();
					}
				});
			}
		}
	}

	@Override
	public boolean isSDKAvailable() {
		boolean classFound;
		try {
			// Looks up the class by name, so the adapter can report whether the SDK is present
			// without linking against it directly; a missing class gives false.
			Class.forName("com.mngads.sdk.nativead.MNGHimonoAd");
			classFound = true;
		}
		catch (ClassNotFoundException e) {
			classFound = false;
		}
		return classFound;
	}
}
