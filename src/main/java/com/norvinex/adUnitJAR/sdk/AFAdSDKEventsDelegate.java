package com.norvinex.adUnitJAR.sdk;

/**
 * <p>This delegate is used by the AFAdSDK class to notify about ad events. 
 * It allows your app to listen to those events and add custom behavior that should happen upon them.</p>
 * 
 */
public interface AFAdSDKEventsDelegate {

	/**
	 * Used to notify when a native ad for the requested zoneId is available.
	 * 
	 * @param zoneId The zoneId specified when initializing the SDK.
	 */
	public abstract void onNativeAdAvailable(String zoneId);
	
	
	/**
	 * Used to notify when a native ad is clicked.
	 * 
	 * 
	 */
	public abstract void onNativeAdClicked();
	
	
	/**
	 * Used to notify when an in-stream ad for the requested zoneId is available.
	 * 
	 * @param zoneId The zoneId specified when initializing the SDK.
	 */
	public abstract void onInStreamAdAvailable(String zoneId);
	
	
	/**
	 * Used to notify when the stream ad is clicked.
	 * 
	 * 
	 */
	public abstract void onInStreamAdClicked();
	
	
	/**
	 * Used to notify when a modal ad for the requested zoneId is available.
	 * 
	 * @param zoneId The zoneId specified when initializing the SDK.
	 */
	public abstract void onModalAdAvailable(String zoneId);
	
	
	/**
	 * Used to notify when the ad is about to be displayed (at the very beginning of the display).
	 * 
	 * You can add custom code that you want to execute before the display of the ad here.
	 * 
	 */
	public abstract void onModalAdPreDisplay();
	
	
	/**
	 * Used to notify when the ad is about to be dismissed (at the very end of the display).
	 * 
	 * You can add custom code that you want to execute before the dismissal of the ad here.
	 * 
	 */
	public abstract void onModalAdPreDismiss();
	
	
	/**
	 * Used to notify when a modal ad is displayed.
	 * 
	 */
	public abstract void onModalAdDisplayed();
	
	
	/**
	 * Used to notify when a modal ad is closed.
	 * 
	 */
	public abstract void onModalAdDismissed();
	
	
	/**
	 * Used to notify when the modal ad is clicked.
	 * 
	 */
	public abstract void onModalAdClicked();
	
	
	/**
	 * Used to notify when a modal ad failed to display.
	 * 
	 * @param error Determine the reason why a modal ad failed to display.
	 */
	public abstract void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error);
	
	
	/**
	 * Used to notify when a user leaves the application.
	 * 
	 * 
	 */
	public abstract void onLeaveApplication();
	
	
	/**
	 * Used to notify when ads associated to the application ID have been downloaded and are ready to be used.
	 * 
	 */
	public abstract void onAdsLoaded();
	
	/**
	 * Used to notify when the ad unit database is loading and initializing.
	 * 
	 */
	public abstract void onAdUnitInitialized();
	
	/**
	 * Used to notify when the Engage SDK is ready to be used for engage ads.
	 * 
	 */
	public abstract void onEngageSDKInitialized();
	

}
