/*
 * Runs an Android ad SDK from start-up to display. A background thread computes a device ID and a
 * download URL, a download task delivers a JSON payload, and the first ad unit of each zone fills
 * per-zone queues of modal, in-stream and native ads. Each request for an ad passes the unit's
 * matches through applyCapping and filterInstalledApps, takes an ad from the zone queue, counts
 * the view in the capping data, and then shows the ad at once or waits for its images. Image
 * downloads are shared per app ID in imageRequests, and three listener objects end the wait by
 * showing a modal view or feeding sashimi views. onStart and onStop count nested callers and start
 * or stop a scheduled publisher that sends tracked events and installed-app reports, and all of
 * these, plus capping counts, are serialized to private files.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeHimono;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeInvalid;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeNative;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeSashimi_c;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeSashimi_ge;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeSashimi_gm;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeSushi;
import static com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType.AFFlatAdTypeUraMaki;
import static com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi;
import static com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeUraMaki;
import static com.norvinex.adUnitJAR.sdkimpl.AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsAppidGlobal;
import static com.norvinex.adUnitJAR.sdkimpl.AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsCampaignidGlobal;
import static com.norvinex.adUnitJAR.sdkimpl.AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsFormatGlobal;
import static com.norvinex.adUnitJAR.sdkimpl.AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityNone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norvinex.adUnitJAR.adUnit.AFAdRequest;
import com.norvinex.adUnitJAR.adUnit.AFAdRequest.AFAdSDKRequestStatus;
import com.norvinex.adUnitJAR.adUnit.AFImageRequest;
import com.norvinex.adUnitJAR.adUnit.AFImageRequestEvents;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.adUnit.Ad.AFFlatAdType;
import com.norvinex.adUnitJAR.adUnit.AdPayload;
import com.norvinex.adUnitJAR.adUnit.AdUnit;
import com.norvinex.adUnitJAR.adUnit.Campaigns;
import com.norvinex.adUnitJAR.adUnit.Zone;
import com.norvinex.adUnitJAR.adUnit.adFormats.AdFormat;
import com.norvinex.adUnitJAR.adUnit.adFormats.modal;
import com.norvinex.adUnitJAR.display.AFSashimiView;
import com.norvinex.adUnitJAR.display.AFSushiView;
import com.norvinex.adUnitJAR.display.AFUraMakiView;
import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.exceptions.AFAdDownloadCancelledException;
import com.norvinex.adUnitJAR.exceptions.AFAdMaxDownloadRetriesExceedException;
import com.norvinex.adUnitJAR.exceptions.AFNoAdException;
import com.norvinex.adUnitJAR.exceptions.AFNoInternetException;
import com.norvinex.adUnitJAR.exceptions.AfAdRequestBadCallException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKSashimiFormat;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSizeProvider;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdk.AFNativeAd;
import com.norvinex.adUnitJAR.utils.AFAdSDKMsgs;
import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.norvinex.adUnitJAR.utils.AFNetwork.DownloadAdsAsyncTask;
import com.norvinex.adUnitJAR.utils.AFURL;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.tools.af_Network;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default ad SDK. It downloads the ad payload, keeps per-zone ad queues and applies capping and
 * installed-app filters. It builds modal, sashimi and native ads, and tracks events and app
 * installs. Most state is guarded by the instance lock; the image request listeners lock only
 * themselves.
 */
public class DefaultAFAdSDK implements AFAdSDK,
		AFAdSDKDownloadEvents,
		AFAdSDKPrivateAdDisplayEvents,
		AFAdSDKPrivateDownloadEvents {

	/**
	 * Log tag for this class; the nested listeners and tasks repeat the same literal text rather
	 * than reading this constant.
	 */
	static final String CLASS_TAG = "AFAdSDK.DefaultAFAdSDK";

	/**
	 * Last payload given to setAdPayload, null until the first download parses; while it is null
	 * after init, onNetworkConnectivityChange retries the download, and getAdUnitForZone returns
	 * null for every zone.
	 */
	AdPayload adPayload;
	/**
	 * Passed to AFURL.generateURL by generateURL on the init thread, so it has to be set before
	 * prepare or init is called or the download URL is built without it.
	 */
	String appId;

	//////////////////////
	// Listeners for events
	AFAdSDKEventsDelegate adEventsDelegate;
	/**
	 * Extra listeners next to adEventsDelegate; each notification goes first to adEventsDelegate
	 * when it is non-null, then to every entry here in insertion order.
	 */
	ArrayList<AFAdSDKEventsDelegate> adEventsDelegateList = new ArrayList<AFAdSDKEventsDelegate>();

	///////////////////////////////////////////
	// ad unit construction related variables
	static final int DEFAULT_ADUNIT_TTL_SECONDS = 10; // default TTL in
														// seconds

	////////////////////////////////////
	// ads querying related variables
	static final int GLOBAL_MISSED_OPPORTUNITY_SECONDS = 10;

	/////////////////////////////////////////////////
	////////////////// adRequestQueue: //////////////////////////
	// FIFO queue, this one holds ad requests
	Queue<AFAdRequest> adRequestQueue = new ConcurrentLinkedQueue<AFAdRequest>();
	//
	//////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////
	// -- matchingModalAds: hashmap keyed by zone_id ////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> matchingModalAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////////////////////////////
	// -- matchingInStreamAds: hashmap of queue of ads //////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> matchingInStreamAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////////////////////////////
	// -- matchingNativeAds: hashmap of queue of ads //////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> matchingNativeAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////////////////////////
	// -- modalAds: hashmap keyed by zone_id //////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> modalAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////////////////////////
	// -- inStreamAds: hashmap keyed by zone_id //////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> inStreamAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////////////////////////
	// -- nativeAds: hashmap keyed by zone_id //////////
	//
	//
	// Map<zone_id, queue_of_ads>
	HashMap<String, Queue<Ad>> nativeAds = new HashMap<String, Queue<Ad>>();

	//////////////////////////////////
	// -- image asset download ////////
	Map<String, AFImageRequest> imageRequests = new HashMap<String, AFImageRequest>();
	/**
	 * Ads already taken from a queue whose images are still downloading; listeners find them by
	 * app ID, a non-empty list stops processPendingAdRequestsInQueue from starting another modal,
	 * and flushAdImageBitmaps keeps the images of any app listed here.
	 */
	List<Ad> adsWaitingOnImage = new ArrayList<Ad>();
	/**
	 * In-stream ads whose images were handed to a view; releaseSashimiView removes the entry, and
	 * until then flushAdImageBitmaps keeps that app's images.
	 */
	List<Ad> displayedInStreamAds = new ArrayList<Ad>();
	/**
	 * Sashimi views returned to callers and not yet released; the in-stream listener scans them by
	 * app ID to hand over images that arrive late.
	 */
	List<AFAdSDKSashimiView> activeSashimiViews = new ArrayList<AFAdSDKSashimiView>();

	/////////////////////////////////////////////////////////////////
	// -- registered contexts, keyed by class simple name ////////////////////
	Map<String, Context> m_appContexts = new HashMap<String, Context>();

	//////////////////////////
	// other useful vars for auto-download of adUnit as needed
	String downloadURL;
	/**
	 * Wall-clock milliseconds of the latest tryAdUnitDownload call, stamped before the
	 * connectivity check, so it is set even when that call throws.
	 */
	long lastDownloadStartTime;
	/**
	 * Consecutive payload download failures; onDownloadFailure raises it and onDownloadSuccess
	 * sets it back to 0 only once a payload is held.
	 */
	int nAdDownloadFailedTries;
	/**
	 * Init retries scheduled by onLibInitTaskFailure; it stops growing at
	 * DOWNLOAD_MAX_FAILED_RETRIES and goes back to 0 on a successful init.
	 */
	int nLibInitFailedTries;
	/**
	 * Delay before an init retry, also passed as the first argument to the retry log message
	 * formats.
	 */
	static final int DOWNLOAD_RETRY_INTERVAL_SECONDS = 5; // interval of
															// download retries
															// upon failure
	static final int DOWNLOAD_MAX_FAILED_RETRIES = 10;

	////////////////////////////////////////////
	// -- Device specific Unique ID ////////
	String mDeviceUUID = "";

	// extra user value
	String mExtUserValue = "";

	//////////////////////////////////////
	// -- Context passed in onStart() ////////
	Context mContext;

	////////////////////////////
	// -- changing states ////////
	boolean mTextStringsRequested = false;

	/**
	 * Number of onStart calls not yet matched by onStop; start-up work runs only on the call that
	 * finds it at 0, and shutdown work only when onStop brings it back to 0.
	 */
	int mCallers = 0;

    /**
     * Set by the first prepare call so later calls do nothing; setDebugModeEnabled clears it so it
     * can prepare again.
     */
    boolean isPrepared = false;
	/**
	 * Becomes true in setInitialized after the init thread has the device ID and URL; until then
	 * requestModalAd queues requests instead of serving them.
	 */
	boolean isInitialized = false;
	/**
	 * True once an init attempt has ended either way; onNetworkConnectivityChange only starts new
	 * work when this is true.
	 */
	boolean isLibInitCompleted = false;
	/**
	 * True when the payload held has at least one ad in the first ad unit of some zone;
	 * onDownloadFailure clears it.
	 */
	boolean areAdsLoaded = false;
	/**
	 * Debug mode turns off capping, installed-app filtering and missed-opportunity tracking, and
	 * turns on debug logging.
	 */
	boolean isDebugModeEnabled = false;
	/**
	 * Kept equal to af_Log.m_logDebugMessages by both setters, so the last of setDebugModeEnabled
	 * and setVerboseLoggingEnabled wins.
	 */
	boolean isVerboseLoggingEnabled = false;
	/**
	 * When true, SDK events are also passed to afadunitnative.onSdkEvent with a numeric code: 1
	 * ads loaded, 2 initialized, 4 modal available, 5 image failure, 6 request cancelled, 7 bad
	 * display call.
	 */
	boolean jniFeaturesEnabled = false;


	///////////////////
	// -- modal related - start
	boolean isModalAdDisplayingNow;
	/**
	 * Sushi modal view built on the UI thread by attemptModalAdDisplay; onStop pauses it and
	 * onStart resumes it.
	 */
	AFSushiView mModalSushiView;
	/**
	 * Ura-maki counterpart of mModalSushiView, paused and resumed in the same places.
	 */
	AFUraMakiView mModalUraMakiView;

	// -- modal related - end

	//////////////////
	// -- availability states
	boolean areModalAdsAvailable = false;
	/**
	 * Like areModalAdsAvailable, only ever set true here, so onDownloadSuccess sends
	 * onInStreamAdAvailable on the first download that brings in-stream ads and not on later ones.
	 */
	boolean areInStreamAdsAvailable = false;
	/**
	 * Same latch for native ads and onNativeAdAvailable.
	 */
	boolean areNativeAdsAvailable = false;

	///////////////////////////////////////////////////////
	// -- adding events tracking
	// max events per payload
	static final int MAX_EVENTS_PER_PAYLOAD = 30;
	/**
	 * Period of mEventsPublisher, which runs publishEvents then verifyAppInstalls; the first run
	 * has no delay, so both run right after the first onStart.
	 */
	static final int ADEVENTS_PUBLISH_INTERVAL_SECONDS = 15;

	/**
	 * Single-thread scheduler created by the first onStart and shut down and dropped by the last
	 * onStop, so only one publisher runs at a time.
	 */
	ScheduledExecutorService mEventsPublisher;

	/**
	 * Events waiting to be sent, one list per event type as passed to trackEvent; publishEvents
	 * moves at most MAX_EVENTS_PER_PAYLOAD of them at a time into mSendingEvents.
	 */
	HashMap<String, ArrayList<TrackedEvent>> mPendingEvents = new HashMap<String, ArrayList<TrackedEvent>>();
	/**
	 * Batch in flight per event type; it is cleared only after an "ACK" response, so a failed
	 * batch is sent again unchanged before newer events of that type are moved in.
	 */
	HashMap<String, ArrayList<TrackedEvent>> mSendingEvents = new HashMap<String, ArrayList<TrackedEvent>>();
	/**
	 * Allows one event send at a time across all types; publishEvents sets it before starting the
	 * task and the task clears it when done.
	 */
	boolean mIsSendingEventsNow = false;
	// -- adding events tracking - end

	///////////////////////////////////////////////////////
	// -- adding apps installs tracking  - begin
	List<TrackedAppInstall> mPendingAppInstalls = new ArrayList<TrackedAppInstall>();
	/**
	 * Installs found on the device and not yet acknowledged; sendAppInstallsAsyncTask sends only
	 * the first element per run.
	 */
	List<TrackedAppInstall> mSendingAppInstalls = new ArrayList<TrackedAppInstall>();
	/**
	 * Installs the server has acknowledged, compared by package name so the same app is not
	 * reported twice.
	 */
	List<TrackedAppInstall> mReportedAppInstalls = new ArrayList<TrackedAppInstall>();
	static final int APPINSTALLS_VERIFY_INTERVAL_SECONDS = 45;
	/**
	 * Set while sendAppInstallsAsyncTask runs, so verifyAppInstalls starts no second send in the
	 * meantime.
	 */
	boolean mIsSendingAppInstalls = false;
	// -- adding apps installs tracking - end

	///////////////////////////////////////////////////////
	// -- capping - begin
	boolean mIsCappingEnabled = true;
	/**
	 * Views per flat ad type and per app, read by applyCapping; loadCapping replaces it with the
	 * stored copy.
	 */
	DailyCappingData mDailyCappingData = new DailyCappingData();
	/**
	 * Views per campaign ID, compared by applyCapping against the campaign's all-time limit.
	 */
	AllTimeCappingData mAllTimeCappingData = new AllTimeCappingData();
	// -- capping - end

	///////////////////////////////////////////////////////
	// -- tracking missed opportunities - begin
	boolean mAreMissedOpportunitiesTracked = true;
	static final int MAX_MISSED_OPPORTUNITIES_PER_PAYLOAD = 10;
	/**
	 * While true, a missed opportunity schedules no report; onStop resets it to false for the next
	 * session.
	 */
	boolean mGlobalMissedOpportunityReported = false;
	/**
	 * Set by onStop when it cancelled a pending report timer, so the next first onStart schedules
	 * a new timer with the full delay.
	 */
	boolean mGlobalMissedOpportunityTimerSuspended = false;
	/**
	 * Pending report of a global missed opportunity; any successful opportunity cancels it,
	 * otherwise it fires GlobalMissedOpportunityTimerTask after GLOBAL_MISSED_OPPORTUNITY_SECONDS.
	 */
	Timer mGlobalMissedOpportunityTimer;
	boolean mIsSendingMissedOpportunitiesNow = false;
	// -- tracking missed opportunities - end

	///////////////////////////////////////////////////////
	// -- image request listeners - begin

	// displays a waiting sushi ad once its images are downloaded
	AFImageRequestEvents m_sushiAdImageRequestListener = new AFImageRequestEvents() {
		final DefaultAFAdSDK adSDK = DefaultAFAdSDK.this;

		// Finds the first waiting ad whose app ID matches the finished request, takes it off the
		// waiting list and shows it as a sushi modal with this request's icon and first
		// screenshot; the image request stays in imageRequests for onModalAdFinished to flush.
		@Override
		public void onImageRequestSuccess(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				// The key is the app ID as a decimal string, the same key requestAdImageBitmaps
				// stores under, e.g. app 123 gives "123"; a request already removed after a
				// failure or by flushAdImageBitmaps is ignored.
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				// The size is read once, but the loop returns right after removing the match, so
				// the shortened list is never indexed past its end.
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
						this.adSDK.adsWaitingOnImage.remove(ad);
						try
						{
							// An exception here, such as AFAdAlreadyDisplayedException while
							// another modal is on screen, reaches the catch below and is only
							// logged; the ad was already taken off the waiting list and is not
							// queued again.
							this.adSDK.attemptModalAdDisplay(request.getZoneId(), this.adSDK.mContext, ad, request.getImageBitmapForUrl(ad.getApp().getIconURL()), request.getImageBitmapForUrl(ad.getApp().getScreenShotURLs().get(0)), AFFlatAdType.AFFlatAdTypeSushi);
						}
						catch (Exception e)
						{
							af_Log.d("AFAdSDK.DefaultAFAdSDK", "exception calling attemptModalAdDisplay for Sushi:" + e.toString());
						}
						return;
					}
				}
			}
		}

		// Drops the image request and puts the ad back at the tail of its zone's matchingModalAds
		// queue so a later request can try it again, then reports the failed display as
		// InternetNotReachable.
		@Override
		public void onImageRequestFailure(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "failed to download image for modal ad, notify failure");
						this.adSDK.adsWaitingOnImage.remove(ad);
						this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
						// Put the ad back into the zone's queue of modal ads
						if (this.adSDK.matchingModalAds.get(request.getZoneId()) == null) {
							// The zone's queue may not exist yet, for example after
							// setDebugModeEnabled replaced the map, so it is created before the ad
							// is added.
							this.adSDK.matchingModalAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
						}
						this.adSDK.matchingModalAds.get(request.getZoneId()).add(ad);
						if (this.adSDK.adEventsDelegate != null) {
							this.adSDK.adEventsDelegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
						}
						for (AFAdSDKEventsDelegate delegate : this.adSDK.adEventsDelegateList) {
							delegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
						}
						if (this.adSDK.jniFeaturesEnabled) {
							afadunitnative.onSdkEvent(5, "");
						}
						return;
					}
				}
			}
		}
	};

	// displays a waiting ura-maki ad once its images are downloaded
	AFImageRequestEvents m_uraMakiAdImageRequestListener = new AFImageRequestEvents() {
		final DefaultAFAdSDK adSDK = DefaultAFAdSDK.this;

		// Same lookup as the sushi listener, but the waiting ad is shown as a ura-maki modal; an
		// exception from attemptModalAdDisplay is only logged and the ad is not put back in any
		// queue.
		@Override
		public void onImageRequestSuccess(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
						this.adSDK.adsWaitingOnImage.remove(ad);
						try
						{
							this.adSDK.attemptModalAdDisplay(request.getZoneId(), this.adSDK.mContext, ad, request.getImageBitmapForUrl(ad.getApp().getIconURL()), request.getImageBitmapForUrl(ad.getApp().getScreenShotURLs().get(0)), AFFlatAdType.AFFlatAdTypeUraMaki);
						}
						catch (Exception e)
						{
							af_Log.d("AFAdSDK.DefaultAFAdSDK", "exception calling attemptModalAdDisplay for Ura Maki:" + e.toString());
						}
						return;
					}
				}
			}
		}

		// Same recovery as the sushi failure path: the ad goes back to the tail of its zone's
		// matchingModalAds queue and the delegates get InternetNotReachable, plus JNI event 5 when
		// enabled.
		@Override
		public void onImageRequestFailure(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "failed to download image for modal ad, notify failure");
						this.adSDK.adsWaitingOnImage.remove(ad);
						this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
						// Put the ad back into the zone's queue of modal ads
						if (this.adSDK.matchingModalAds.get(request.getZoneId()) == null) {
							this.adSDK.matchingModalAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
						}
						this.adSDK.matchingModalAds.get(request.getZoneId()).add(ad);
						if (this.adSDK.adEventsDelegate != null) {
							this.adSDK.adEventsDelegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
						}
						for (AFAdSDKEventsDelegate delegate : this.adSDK.adEventsDelegateList) {
							delegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeInternetNotReachable);
						}
						if (this.adSDK.jniFeaturesEnabled) {
							afadunitnative.onSdkEvent(5, "");
						}
						return;
					}
				}
			}
		}
	};

	// hands the downloaded images to the sashimi views showing the ad
	AFImageRequestEvents m_inStreamAdImageRequestListener = new AFImageRequestEvents() {
		final DefaultAFAdSDK adSDK = DefaultAFAdSDK.this;

		// Moves the ad from the waiting list to displayedInStreamAds, so flushAdImageBitmaps keeps
		// its images, then hands icon and first screenshot to each active sashimi view showing the
		// same app and reports a successful opportunity.
		@Override
		public void onImageRequestSuccess(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "image successfully downloaded for ad");
						this.adSDK.adsWaitingOnImage.remove(ad);
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "in-stream ad ready for app " + ad.getApp().getDisplayableTitle());
						this.adSDK.displayedInStreamAds.add(ad);
						// Hand the images to every sashimi view showing this app
						int viewCount = this.adSDK.activeSashimiViews.size();
						// More than one view can show the same app, so all views are scanned, not
						// just the first match.
						for (int v = 0; v < viewCount; v++)
						{
							AFAdSDKSashimiView view = this.adSDK.activeSashimiViews.get(v);
							if (view.getAdAppId() == request.getAdAppId())
							{
								// Both bitmaps are read back through imageRequests by app ID,
								// which is this same request; a view is handed assets only when
								// icon and screenshot are both present.
								Bitmap iconBitmap = this.adSDK.getAdImageBitmap(ad, ad.getApp().getIconURL());
								Bitmap screenshotBitmap = this.adSDK.getAdImageBitmap(ad, ad.getApp().getScreenShotURLs().get(0));
								if ((iconBitmap != null) && (screenshotBitmap != null))
								{
									af_Log.d("AFAdSDK.DefaultAFAdSDK", "supply assets to ad for app " + ad.getApp().getDisplayableTitle());
									view.onAssetsReceived(iconBitmap, screenshotBitmap);
								}
							}
						}
						// Cancels a pending global missed-opportunity report, since the ad can now
						// be shown.
						this.adSDK.handleMissedOpportunitiesWithResult(true, "onImageRequestSuccess");
						return;
					}
				}
			}
		}

		// Drops the image request and puts the ad back at the tail of its zone's
		// matchingInStreamAds queue; unlike the modal listeners, no delegate is told about the
		// failure.
		@Override
		public void onImageRequestFailure(AFImageRequest request)
		{
			synchronized (this)
			{
				long adAppId = request.getAdAppId();
				if (!this.adSDK.imageRequests.containsKey(Long.valueOf(adAppId).toString())) {
					return;
				}
				int size = this.adSDK.adsWaitingOnImage.size();
				for (int i = 0; i < size; i++)
				{
					Ad ad = this.adSDK.adsWaitingOnImage.get(i);
					if (ad.getApp().getId() == request.getAdAppId())
					{
						af_Log.d("AFAdSDK.DefaultAFAdSDK", "failed to download image for in-stream ad");
						this.adSDK.adsWaitingOnImage.remove(ad);
						this.adSDK.imageRequests.remove(Long.valueOf(adAppId).toString());
						if (this.adSDK.matchingInStreamAds.get(request.getZoneId()) == null) {
							this.adSDK.matchingInStreamAds.put(request.getZoneId(), new ConcurrentLinkedQueue<>());
						}
						this.adSDK.matchingInStreamAds.get(request.getZoneId()).add(ad);
						return;
					}
				}
			}
		}
	};
	// -- image request listeners - end


    public DefaultAFAdSDK() {
		// Only logs and clears the modal state; the context, device ID and URL come later through
		// onStart or setAppContext and then prepare.
		af_Log.v(CLASS_TAG, "SDK version " + getSDKVersion() + " build " + getSDKBuild());
		isModalAdDisplayingNow = false;
		mModalSushiView = null;
		mModalUraMakiView = null;
	}

    /**
     * Locks the SDK, so the read waits for any running setAdPayload or other locked method.
     */
    public synchronized AdPayload getAdPayload () {
        return adPayload;
    }

	/**
	 * Stores the payload, null included, and counts only the ads of each zone's first ad unit. For
	 * example, two zones whose first units hold 2 and 0 ads give 2, so areAdsLoaded becomes true
	 * and onAdsLoaded goes out (JNI event 1 if enabled). A total of 0 sets areAdsLoaded false with
	 * no event, and a null payload leaves areAdsLoaded as it was.
	 */
	synchronized AFAdSDK setAdPayload(AdPayload _adPayload) {
		Zone zone;
		AdUnit adUnit;
		AdPayload _tempPayload = null;
		int totalAdCount = 0;

		af_Log.d(CLASS_TAG, "setAdPayload");

		adPayload = _adPayload;
		_tempPayload = _adPayload;
		if (_tempPayload != null) {
			int nZones = 0, i;
			int nAdUnits = 0;
			nZones = _tempPayload.getZones().size();
			for (i = 0; i < nZones; i++) {
				zone = _tempPayload.getZones().get(i);

				af_Log.d(CLASS_TAG, "zone " + (i + 1) + ": " + zone.getZoneId());

				// Only index 0 of a zone's ad units is counted, the same unit getAdUnitForZone and
				// onDownloadSuccess use.
				nAdUnits = zone.getAdsForZone().size();
				if (nAdUnits != 0) {
					adUnit = zone.getAdsForZone().get(0);
					totalAdCount += adUnit.getAds().size();
				}
			}

			if (totalAdCount == 0) {
				areAdsLoaded = false;
				af_Log.d(CLASS_TAG, AFAdSDKMsgs.AFSDKMsgJSONParseResultedInNullObject.getDescription());
			} else {
				af_Log.d(CLASS_TAG, String.format(
						AFAdSDKMsgs.AFSDKGenericVarValueAsString.getDescription(),
						"downloadJSonStr",
						AFUtils.asJSonStr(_tempPayload)));

				af_Log.d(CLASS_TAG, String.format(AFAdSDKMsgs.AFSDKMsgNumberOfAds.getDescription(),
						totalAdCount));
				// did we get some ads?
				if (totalAdCount > 0) {
					areAdsLoaded = true;

					if (adEventsDelegate != null) {
						adEventsDelegate.onAdsLoaded();
					}
					for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
						eventsDelegate.onAdsLoaded();
					}

                    if (jniFeaturesEnabled) {
                        afadunitnative.onSdkEvent (1, "");
                    }

				}
			}
		}
		return this;
	}

	/**
	 * Empty string until the init thread stores the result of getDeviceUUID.
	 */
	public String getDeviceID() {
		return mDeviceUUID;
	}

	// #pragma mark - Public Methods
	public String getAppId() {
		return appId;
	}

	public AFAdSDK setAppId(String _appId) {
		appId = _appId;
		return this;
	}

	public boolean isDebugModeEnabled() {
		return isDebugModeEnabled;
	}

	/**
	 * Turning debug mode on or off switches capping, installed-app filtering, missed-opportunity
	 * tracking and debug logging together. When the mode really changes after prepare has run and
	 * ads are loaded, the init flags, the pending request queue and the three matching queues are
	 * reset and prepare runs again on the saved context. This starts a new init and download;
	 * requests still queued are discarded.
	 */
	public AFAdSDK setDebugModeEnabled(boolean bDebugModeEnabled) {

		synchronized (this) {

			boolean prevIsDebugModeEnabled = isDebugModeEnabled;

			isDebugModeEnabled = bDebugModeEnabled;

			// disable capping and missed opportunities in debug mode
			mIsCappingEnabled = !isDebugModeEnabled;
			mAreMissedOpportunitiesTracked = !isDebugModeEnabled;

			af_Log.m_logDebugMessages = isDebugModeEnabled;

			isVerboseLoggingEnabled = isDebugModeEnabled;

			if (prevIsDebugModeEnabled != isDebugModeEnabled) {
				// If the SDK was never prepared or holds no ads, only the flags change and the
				// next download or request picks them up.
				if (isPrepared && areAdsLoaded) {
					// reset the SDK and prepare it again
					Context context = mContext;

					af_Log.d(CLASS_TAG, "reset SDK, debug mode enabled: " + isDebugModeEnabled);

					isPrepared = false;
					isInitialized = false;
					isLibInitCompleted = false;
					areAdsLoaded = false;

					adRequestQueue = new ConcurrentLinkedQueue<AFAdRequest>();

					matchingModalAds = new HashMap<String, Queue<Ad>>();
					matchingInStreamAds = new HashMap<String, Queue<Ad>>();
					matchingNativeAds = new HashMap<String, Queue<Ad>>();

					// prepare goes ahead only because isPrepared was cleared just above; it calls
					// init, which reloads stored data and starts the init thread again.
					prepare (context);
				}
			}

		}

		return this;
	}

	/**
	 * Unlike setDebugModeEnabled, takes no lock and leaves capping and missed-opportunity tracking
	 * untouched.
	 */
	public AFAdSDK setVerboseLoggingEnabled(boolean bVerboseLoggingEnabled) {

		isVerboseLoggingEnabled = bVerboseLoggingEnabled;

		af_Log.m_logDebugMessages = isVerboseLoggingEnabled;

		return this;
	}

	public boolean isVerboseLoggingEnabled() {
		return isVerboseLoggingEnabled;
	}

	public AFAdSDKEventsDelegate getEventsDelegate() {
		return adEventsDelegate;
	}

	/**
	 * Replaces the single primary delegate; listeners in adEventsDelegateList are not affected.
	 */
	public AFAdSDK setEventsDelegate(AFAdSDKEventsDelegate delegate) {
		adEventsDelegate = delegate;

		return this;
	}

	public List<AFAdSDKEventsDelegate> getEventsDelegateList() {
		return adEventsDelegateList;
	}

	/**
	 * contains uses equals, so adding the same delegate twice keeps one entry; any exception is
	 * swallowed and the SDK is returned anyway.
	 */
	@Override
	public AFAdSDK addEventsDelegate(AFAdSDKEventsDelegate delegate) {
		try {
			if (!adEventsDelegateList.contains(delegate)) {
				adEventsDelegateList.add (delegate);
			}
		} catch (Exception e) {
		}
		
		return this;
	}

	/**
	 * Removes the first equal entry; a delegate that is not in the list is ignored.
	 */
	@Override
	public void removeEventsDelegate(AFAdSDKEventsDelegate delegate) {
		try {
			if (adEventsDelegateList.contains (delegate)) {
				adEventsDelegateList.remove (delegate);
			}
		} catch (Exception e) {
		}
	}

	public String getSDKVersion() {
		return "2.4.0";
	}

	public String getSDKBuild() {
		return "5445964";
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Called from onLibInitTaskSuccess on the init thread while holding the SDK lock, so delegates
	 * receive onAdUnitInitialized on that thread with the lock held; JNI event 2 follows.
	 */
	void setInitialized() {
		isInitialized = true;
		if (adEventsDelegate != null) {
			adEventsDelegate.onAdUnitInitialized();
		}
		for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
			eventsDelegate.onAdUnitInitialized();
		}

        if (jniFeaturesEnabled) {
            afadunitnative.onSdkEvent (2, "");
        }

    }

	/**
	 * Needs mContext. A stored ID always wins; otherwise a name-based UUID is derived from
	 * ANDROID_ID when that value exists and differs from the one value ruled out below, else a
	 * random UUID is used. A newly derived value is committed, so later calls and later
	 * installs-free restarts return the same string. A malformed stored string makes
	 * UUID.fromString throw, which reaches onLibInitTaskFailure through init.
	 */
	String getDeviceUUID() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(
				"kanji_device_id", Context.MODE_PRIVATE);

		String sid = sharedPrefs.getString("device_id_str", null);

		// use a randomly generated UUID by default
		UUID deviceUuid = UUID.randomUUID();

		// A random UUID is the fallback; if the UTF-8 conversion below threw, this value is the
		// one stored.
		if (sid != null) {
			af_Log.v(CLASS_TAG, "Device ID: read from preferences");
			deviceUuid = UUID.fromString(sid);
		} else {

			// if we can, use the Android identifier
			final String androidId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			af_Log.v(CLASS_TAG, "Device ID: ANDROID_ID=" + androidId);

			try {
				if ((androidId != null)
						&& (!"9774d56d682e549c".equals(androidId))) {
					af_Log.v(CLASS_TAG, "Device ID: use ANDROID_ID");
					// nameUUIDFromBytes gives the same type-3 UUID for the same bytes, so one
					// ANDROID_ID always yields one device ID.
					deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					af_Log.v(CLASS_TAG, "Device ID: use random number");
					deviceUuid = UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
			}

			// commit writes synchronously, which is acceptable because this runs on the init
			// thread, not the UI thread.
			sharedPrefs
					.edit()
					.putString("device_id_str", deviceUuid.toString())
					// save the UUID to shared prefs
					.commit();
		}

		return deviceUuid.toString();
	}

	/**
	 * Fills the device fields of the shared AFURL instance and builds the download URL for appId.
	 * deviceType turns to "tablet" only when the screen diagonal is at least 6.5 inches and
	 * landscape ads are allowed. Any exception while reading the device, such as a null context,
	 * keeps the defaults, so the URL is still built.
	 */
	public String generateURL() {
		String deviceType;

		deviceType = "phone";
		String countryLanguage = null;
		String networkConnectionType = "unknown";
		String networkConnectionNetwork = "unknown";
		String networkConnectionOperator = "unknown";

		try {

			countryLanguage = mContext.getResources().getConfiguration().locale
					.getLanguage();

			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();

				if (display != null) {
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);

					// Diagonal in inches from pixels over dots per inch on each axis: 1080 by 1920
					// pixels at 420 dpi gives 2.571 and 4.571 inches, sqrt(6.61 + 20.90) about
					// 5.25, so "phone".
					double x = Math.pow(outMetrics.widthPixels
							/ outMetrics.xdpi, 2);
					double y = Math.pow(outMetrics.heightPixels
							/ outMetrics.ydpi, 2);

					double screenInches = Math.sqrt(x + y);
					if (screenInches >= 6.5f && AFUtils.areLandscapeAdsAllowed()) {
						deviceType = "tablet";
					}
				}
			}

			// get connection informations
			ConnectivityManager connectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();
			for (int i = 0; i < netinfo.length; i++) {
				if ((netinfo[i].getType() == ConnectivityManager.TYPE_BLUETOOTH)
						&& (netinfo[i].isConnected() == true)) {
					networkConnectionType = netinfo[i].getTypeName();
					networkConnectionNetwork = netinfo[i].getSubtypeName();
					netinfo[i].isRoaming();
				}
			}
			for (int i = 0; i < netinfo.length; i++) {
				int type = netinfo[i].getType();
				if (((type == ConnectivityManager.TYPE_MOBILE)
						|| (type == ConnectivityManager.TYPE_MOBILE_DUN)
						|| (type == ConnectivityManager.TYPE_MOBILE_HIPRI)
						|| (type == ConnectivityManager.TYPE_MOBILE_MMS)
						|| (type == ConnectivityManager.TYPE_MOBILE_SUPL))
						&& (netinfo[i].isConnected() == true)) {
					networkConnectionType = netinfo[i].getTypeName();
					networkConnectionNetwork = netinfo[i].getSubtypeName();
					netinfo[i].isRoaming();
				}
			}
			for (int i = 0; i < netinfo.length; i++) {
				if (((netinfo[i].getType() == ConnectivityManager.TYPE_WIFI) || (netinfo[i]
						.getType() == ConnectivityManager.TYPE_WIMAX))
						&& (netinfo[i].isConnected() == true)) {
					networkConnectionType = netinfo[i].getTypeName();
					networkConnectionNetwork = netinfo[i].getSubtypeName();
					netinfo[i].isRoaming();
				}
			}

			// retrieve data about mobile network
			TelephonyManager telephonyManager = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE));
			networkConnectionOperator = telephonyManager
					.getNetworkOperatorName();

		} catch (Exception e) {

		}

		// Each replaceParam call pairs a bracketed token with a device value before
		// generateURL(appId) builds the string; the ID comes from mDeviceUUID, so it must be set
		// before this runs.
		AFURL url = AFURL.getInstance();

		url.replaceParam("[DEVICE_BRAND]", android.os.Build.MANUFACTURER);
		url.replaceParam("[DEVICE_ID_MODEL]", android.os.Build.MODEL);
		url.replaceParam("[DEVICE_TYPE]", deviceType);
		url.replaceParam("[DEVICE_ID]", mDeviceUUID);

		url.replaceParam("[DEVICE_OS]", android.os.Build.VERSION.RELEASE);

		return url.generateURL(appId);
	}

	/**
	 * Reloads stored events, installs and capping on the calling thread, then computes the device
	 * ID and the URL on a new thread; the ID is computed first because generateURL puts it in the
	 * URL. Success or failure is reported through onLibInitTaskSuccess or onLibInitTaskFailure.
	 */
	void init(Context context) {
		mContext = context;

		// load pending events and app installs
		loadEvents();

		// load capping data
		loadCapping();

		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from either step, including a missing context or a malformed
					// stored ID, goes to onLibInitTaskFailure below.
					mDeviceUUID = getDeviceUUID();
					downloadURL = generateURL();

					onLibInitTaskSuccess();
				} catch (Exception e) {
					onLibInitTaskFailure(e);
				}
			}
			}
        ).start();

	}



	/***
	 * onStart() - called from onStart methods of Context or Activity to perform
	 * lifecycle tracking
	 * 
	 * @param context
	 */
	public void onStart(Context context) {

		// Every call stores the context and counts one caller; only the call that finds the count
		// at 0 does the start-up work.
		synchronized (this) {

			mContext = context;

			if (mCallers == 0) {

				af_Log.d(CLASS_TAG, "start");

				// enable network connectivity change notifications
				if (context != null) {
					// The application context is registered, not the activity, so connectivity
					// callbacks do not hold the activity.
					AFNetwork.onStart(context.getApplicationContext(), this);
				}

				// publish pending events, at the frequency above
				// set the timer
				mEventsPublisher = Executors.newSingleThreadScheduledExecutor();
				// Initial delay 0, so pending events and installs are tried at once and then every
				// ADEVENTS_PUBLISH_INTERVAL_SECONDS.
				mEventsPublisher.scheduleAtFixedRate(new Runnable() {
					public void run() {
						publishEvents();
						verifyAppInstalls();
					}
				}, 0, ADEVENTS_PUBLISH_INTERVAL_SECONDS, TimeUnit.SECONDS);

				// A timer suspended by onStop is rescheduled with the full 10 s delay rather than
				// the time it had left.
				if (mGlobalMissedOpportunityTimerSuspended) {
					mGlobalMissedOpportunityTimerSuspended = false;
					if (mGlobalMissedOpportunityTimer != null) {
						mGlobalMissedOpportunityTimer.cancel();
					}
					af_Log.d(CLASS_TAG, "resume global missed opportunity timer");
					mGlobalMissedOpportunityTimer = new Timer();
					mGlobalMissedOpportunityTimer.schedule(new GlobalMissedOpportunityTimerTask(), GLOBAL_MISSED_OPPORTUNITY_SECONDS * 1000);
				}

				if (mModalSushiView != null) {
					mModalSushiView.resume();
				}

				if (mModalUraMakiView != null) {
					mModalUraMakiView.resume();
				}

				// request text strings
				if (mTextStringsRequested == false) {
					// Set before the work, so the button text is chosen once per SDK object even
					// across later start and stop cycles.
					mTextStringsRequested = true;

					String countryLanguage;

					countryLanguage = mContext.getResources().getConfiguration().locale
							.getLanguage();
					if (countryLanguage == null) {
						countryLanguage = mContext.getResources().getConfiguration().locale.getDisplayLanguage();
					}
					if (countryLanguage == null) {
						countryLanguage = "en";
					}

					af_Log.d(CLASS_TAG, "device language: '" + countryLanguage + "'");
					// Only French, Spanish, German and Italian get translated text: "fr" gives
					// "Télécharger", and any other language, English included, keeps "DOWNLOAD".
					String ctaText = "DOWNLOAD";
					if (countryLanguage.equals("fr"))
						ctaText = "Télécharger";
					if (countryLanguage.equals("es"))
						ctaText = "Descargar";
					if (countryLanguage.equals("de"))
						ctaText = "Herunterladen";
					if (countryLanguage.equals("it"))
						ctaText = "Scarica";
					Log.d (CLASS_TAG, "CTA text: " + ctaText);

					// The same text is set for both values of the flag.
					AFUtils.setDefaultActionButtonText(ctaText, true);
					AFUtils.setDefaultActionButtonText(ctaText, false);
				}
			}

			// Incremented on every call, including the first, so one onStop per onStart brings the
			// count back to 0.
			mCallers++;

		}

	}

	/***
	 * onStop() - called from onStop methods of Context or Activity to perform
	 * lifecycle tracking
	 * 
	 */
	public void onStop() {
		// The count never goes below 0. Shutdown runs only when it reaches 0: two onStart calls
		// and one onStop leave 1 and return early. When the count is already 0, it stays 0 and the
		// shutdown steps run again.
		synchronized (this) {

			if (mCallers > 0) {
				mCallers--;
			}

			if (mCallers != 0) {
				return;
			}

			af_Log.d(CLASS_TAG, "stop");

			// The publisher is shut down and dropped so the next first onStart can create a fresh
			// one.
			if (mEventsPublisher != null) {
				mEventsPublisher.shutdown();
				mEventsPublisher = null;
			}

			// immediately try and publish events
			publishEvents();

			// disable connectivity change notifications
			AFNetwork.onStop();

			synchronized (this) {

				if (mModalSushiView != null) {
					mModalSushiView.pause();
				}

				if (mModalUraMakiView != null) {
					mModalUraMakiView.pause();
				}

				// A pending report is cancelled and marked suspended so onStart can schedule it
				// again.
				if (mGlobalMissedOpportunityTimer != null) {
					mGlobalMissedOpportunityTimer.cancel();
					mGlobalMissedOpportunityTimer = null;
					mGlobalMissedOpportunityTimerSuspended = true;

					af_Log.d(CLASS_TAG, "suspend global missed opportunity timer");
				}
				// Cleared so a missed opportunity in the next session can schedule its own report.
				mGlobalMissedOpportunityReported = false;

			}

		}

	}

	/**
	 * Marks the attempt finished, logs it, and, when the device is online and fewer than
	 * DOWNLOAD_MAX_FAILED_RETRIES retries were made, re-runs init after
	 * DOWNLOAD_RETRY_INTERVAL_SECONDS. With 10 as the limit, retries are scheduled while the
	 * counter is 0 to 9, so at most 10 follow one another; after that only a connectivity change
	 * starts init again.
	 */
	public void onLibInitTaskFailure (Exception e) {
		synchronized(this) {
			isLibInitCompleted = true;
		}

		// Always logged. Offline, recovery comes from onNetworkConnectivityChange once
		// connectivity returns; online, init is tried again after the retry interval.
		String msg;
		msg = "";
		msg += AFAdSDKMsgs.AFSDKMsgExceptionDuringDownload.getDescription();
		msg += e.getMessage() + ",";
		msg += AFAdSDKMsgs.AFSDKMsgNoURLReachability.getDescription();

		// The message contains format specifiers, filled in order with the retry interval, the
		// retry limit and the retries still left, e.g. 5, 10, 7 after three failures.
		String s = String.format(
				msg,
				DOWNLOAD_RETRY_INTERVAL_SECONDS,
				DOWNLOAD_MAX_FAILED_RETRIES,
				DOWNLOAD_MAX_FAILED_RETRIES
						- nLibInitFailedTries);

		af_Log.e(CLASS_TAG, s);

		if (AFNetwork.checkInternetConnection(mContext) && (nLibInitFailedTries < DOWNLOAD_MAX_FAILED_RETRIES)) {
			nLibInitFailedTries++;
			// A daemon timer does not keep the process alive, and cancelling it inside run ends
			// its thread after the single run.
			final Timer retryTimer = new Timer(true);
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					retryTimer.cancel();
					synchronized (DefaultAFAdSDK.this) {
						// Checked under the SDK lock because init may have succeeded through
						// onNetworkConnectivityChange while the timer was waiting.
						if (!isInitialized()) {
							init(mContext);
						}
					}
				}
			}, DOWNLOAD_RETRY_INTERVAL_SECONDS * 1000);
		}
	}

	/**
	 * Runs on the init thread. The counter reset, the initialized flag and its notifications
	 * happen under the lock, and the download starts after the lock is released.
	 */
	public void onLibInitTaskSuccess() {
		synchronized(this) {
			nLibInitFailedTries = 0;
			setInitialized();
			isLibInitCompleted = true;
		}

		af_Log.i(CLASS_TAG, "adUnitLibInit Success");

		// tryAdUnitDownload throws AFNoInternetException when offline; it is only logged, and
		// since adPayload stays null, onNetworkConnectivityChange starts the download once a
		// connection returns.
		try {
			tryAdUnitDownload();
		} catch (Exception e) {
			af_Log.i(CLASS_TAG, "Exception downloading the ads payload: " + e.toString());
		}
	}
	
	/**
	 * Connectivity callback registered in onStart. It retries init when the last attempt failed,
	 * or retries the download when init worked but no payload is held. Nothing happens when the
	 * connection drops or while an init attempt is still running.
	 */
	@Override
	public void onNetworkConnectivityChange(boolean connectionAvailable) {
		af_Log.d(CLASS_TAG, "network connectivity now available: " + connectionAvailable);

		synchronized (this) {
			// For example, init failed while offline: isInitialized is false and
			// isLibInitCompleted true, so the next "connected" event calls init again.
			if ( (!isInitialized()) && (isLibInitCompleted == true) && (connectionAvailable == true) ) {
				
				af_Log.d(CLASS_TAG, "try initializing again");
				this.init (mContext);

			} else if ( (isInitialized()) && (isLibInitCompleted == true) && (adPayload == null) && (connectionAvailable == true) ) {
					
				af_Log.d(CLASS_TAG, "try downloading ad payload again");
				try {
					tryAdUnitDownload();
				} catch (Exception e) {
					af_Log.i(CLASS_TAG, "Exception downloading the ads payload: " + e.toString());
				}
				
			}
		}
	}

	/**
	 * Replaces the context used by init, URL building, installed-app checks and file storage; no
	 * lock is taken.
	 */
	@Override
	public AFAdSDK setAppContext(Context context) {
		af_Log.d(CLASS_TAG, "setAppContext");
		mContext = context;

		return this;
	}

	/**
	 * Takes no lock; the first call runs init and every later call returns at once until
	 * setDebugModeEnabled clears isPrepared.
	 */
	public void prepare (Context context) {
		if (isPrepared == false) {
			isPrepared = true;
		} else {
			return;
		}

		this.init (context);

	}

	/**
	 * Throws AFNoInternetException before starting anything when offline, so callers must catch
	 * it; otherwise the task downloads from downloadURL and is given this SDK.
	 */
	void tryAdUnitDownload() {
		af_Log.i(CLASS_TAG, String.format(AFAdSDKMsgs.AFSDKMsgTryingAdUnitDownload.getDescription()));
		lastDownloadStartTime = System.currentTimeMillis();

		if (!AFNetwork.checkInternetConnection(mContext)) {
			throw new AFNoInternetException();
		}

		// Creating the async task for loading the ads payload from URL
		new DownloadAdsAsyncTask (this).execute(downloadURL);
    }

	/**
	 * Starts downloading the screenshot and icon of an ad, or adds the listener
	 * to a download already pending for the same app.
	 * @param zoneId
	 * @param ad
	 * @param listener
     */
	void requestAdImageBitmaps(String zoneId, Ad ad, AFImageRequestEvents listener) {

		// One AFImageRequest exists per app ID, and the zone ID of the first caller is the one it
		// keeps. The screenshot is added before the icon, and a missing URL is skipped silently. A
		// later caller only adds its listener while the download is still running; once it has
		// completed, the caller has to read the bitmaps itself right away, as requestModalAd does.
		AFImageRequest imageRequest = imageRequests.get(Long.valueOf(ad.getApp().getId()).toString());
		if (imageRequest == null) {

			imageRequest = new AFImageRequest (zoneId, mContext, ad.getApp().getId());
			imageRequest.addListener(listener);

			try {
				String url = ad.getApp().getScreenShotURLs().get(0);
				imageRequest.addImageForDownload(url);
			} catch (Exception e) {
			}
			try {
				String url = ad.getApp().getIconURL();
				imageRequest.addImageForDownload(url);
			} catch (Exception e) {
			}

			// The request is stored before download starts, so a listener that finds it in
			// imageRequests accepts its result.
			imageRequests.put(Long.valueOf(ad.getApp().getId()).toString(), imageRequest);

			imageRequest.download();
		} else {
			// A completed request never calls a new listener, so callers read the bitmaps through
			// getAdImageBitmap just after this call.
			if (!imageRequest.isCompleted()) { // no need to add a listener if already completed
				imageRequest.addListener(listener);
			}
		}
	}

	/**
	 * Returns null when no request exists for the ad's app or when that URL has not been
	 * downloaded.
	 */
	Bitmap getAdImageBitmap(Ad ad, String url) {

		Bitmap bitmap = null;

		AFImageRequest imageRequest = imageRequests.get(Long.valueOf(ad.getApp().getId()).toString());
		if (imageRequest != null) {
			bitmap = imageRequest.getImageBitmapForUrl(url);
		}

		return bitmap;
	}

	/**
	 * Removes and finishes a completed image request only when no waiting ad, active sashimi view
	 * or displayed in-stream ad still uses the app ID. A download still running is left alone. For
	 * example, app 42 with an open sashimi view keeps its images until releaseSashimiView has
	 * removed both the view and the displayed ad.
	 */
	void flushAdImageBitmaps(long adAppId_p) {

		String key = Long.valueOf(adAppId_p).toString();
		AFImageRequest imageRequest = imageRequests.get(key);
		if (imageRequest != null) {

			if (imageRequest.isCompleted()) {

				boolean keepImages = false;
				long appId = 0;

				// still waiting on image(s)?
				int nTotal = adsWaitingOnImage.size();
				// Each scan stops as soon as one user of the app is found, and the later scans are
				// skipped.
				for (int i = 0; ((keepImages == false) && (i < nTotal)); i++) {
					appId = adsWaitingOnImage.get(i).getApp().getId();
					if (appId == adAppId_p) {
						keepImages = true;
					}
				}

				// still active on a sashimi view?
				nTotal = activeSashimiViews.size();
				for (int i = 0; ((keepImages == false) && (i < nTotal)); i++) {
					appId = activeSashimiViews.get(i).getAdAppId();
					if (appId == adAppId_p) {
						keepImages = true;
					}
				}

				// still displayed as an in-stream ad?
				nTotal = displayedInStreamAds.size();
				for (int i = 0; ((keepImages == false) && (i < nTotal)); i++) {
					appId = displayedInStreamAds.get(i).getApp().getId();
					if (appId == adAppId_p) {
						keepImages = true;
					}
				}

				if (keepImages == false) {
					// finish and flush the image request
					af_Log.d(CLASS_TAG, "flush images for app " + key);
					imageRequests.remove(key);
					imageRequest.finish();
				}
			}
		}
	}

	/**
	 * onDownloadSuccess() callback triggered when the ads payload download
	 * succeeded
	 * */
	public void onDownloadSuccess(String jsonPayload) {
		// Parses the payload, then for each zone with ad units replaces the modal, in-stream and
		// native queues with those of its first unit, sends first-time availability events and
		// starts caching the next modal ad's images; finally it serves requests queued before
		// init. Any exception, parse errors included, is logged and stops the remaining steps.
		af_Log.d(CLASS_TAG, "onDownloadSuccess");
		af_Log.d(CLASS_TAG, jsonPayload);

		try {

			// A parse exception jumps to the catch before setAdPayload, so the previous payload
			// and queues stay in place.
			setAdPayload (AdPayload.parseFromJSon(jsonPayload));

			// The flags are read before the loop so every zone with ads fires on the first
			// delivery: zones A with 2 and B with 1 modal ads and nothing before give
			// onModalAdAvailable for A and for B; a later download fires neither.
			boolean areModalAdsWereAvailable = areModalAdsAvailable;
			boolean areInStreamAdsWereAvailable = areInStreamAdsAvailable;
			boolean areNativeAdsWereAvailable = areNativeAdsAvailable;

			String zoneID;
			Queue<Ad> newAdQueue;

			// Read the zone and its assets
			int nbZones = adPayload.getZones().size();

			for (int n = 0; n < nbZones; n++) {
				Zone zone = adPayload.getZones().get(n);
				if (zone.getAdsForZone().size() != 0) {
					AdUnit adUnitObtained = null;

					zoneID = zone.getZoneId();
					adUnitObtained = zone.getAdsForZone().get(0);

					// Modal ads
					newAdQueue = adUnitObtained.getModalAds();
					// put replaces the zone's queue even with an empty one, so a zone can lose ads
					// it had before.
					modalAds.put(zoneID, newAdQueue);
					if (newAdQueue.size() > 0) {
						af_Log.d(CLASS_TAG, newAdQueue.size()
								+ " modal ads received in ad unit for zone "
								+ zoneID);
					}
					if ((areModalAdsWereAvailable != true) && (newAdQueue.size() > 0)) {
						areModalAdsAvailable = true;

						if (adEventsDelegate != null) {
							adEventsDelegate.onModalAdAvailable(zoneID);
						}
						for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
							eventsDelegate.onModalAdAvailable(zoneID);
						}

                        if (jniFeaturesEnabled) {
                            afadunitnative.onSdkEvent(4, zoneID);
                        }

					}

					// In-stream ads
					newAdQueue = adUnitObtained.getInStreamAds();
					inStreamAds.put(zoneID, newAdQueue);
					if (newAdQueue.size() > 0) {
						af_Log.d(CLASS_TAG, newAdQueue.size()
								+ " in-stream ads received in ad unit for zone "
								+ zoneID);
					}
					if ((areInStreamAdsWereAvailable != true) && (newAdQueue.size() > 0)) {
						areInStreamAdsAvailable = true;

						if (adEventsDelegate != null) {
							adEventsDelegate.onInStreamAdAvailable(zoneID);
						}
						for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
							eventsDelegate.onInStreamAdAvailable(zoneID);
						}
					}

					// Native ads
					newAdQueue = adUnitObtained.getNativeAds();
					nativeAds.put(zoneID, newAdQueue);
					if (newAdQueue.size() > 0) {
						af_Log.d(CLASS_TAG, newAdQueue.size()
								+ " native ads received in ad unit for zone "
								+ zoneID);
					}
					if ((areNativeAdsWereAvailable != true) && (newAdQueue.size() > 0)) {
						areNativeAdsAvailable = true;

						if (adEventsDelegate != null) {
							adEventsDelegate.onNativeAdAvailable(zoneID);
						}
						for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
							eventsDelegate.onNativeAdAvailable(zoneID);
						}
					}


					// Called for each zone after its queues are set, so the next modal ad's images
					// may already be cached when the app asks for it.
					cacheNextModalAdAssets(zoneID);
				}
			}


			af_Log.d(CLASS_TAG, "Examining adRequestQueue to process pending ad requests..");
			// Requests queued while init was pending are served only here, after the first payload
			// has been stored.
			int qSize = adRequestQueue.size();
			if (!adRequestQueue.isEmpty()) {
				af_Log.d(CLASS_TAG, "Processing " + qSize + " pending ad requests...");
				int nPendingAds = processPendingAdRequestsInQueue();
				af_Log.i(CLASS_TAG, nPendingAds + " ads appended to" + " matchingModalAds"
						+ " queue as results of processing " + qSize
						+ " pending ad requests.");
			} else {
				af_Log.d(CLASS_TAG, "adRequestQueue has no pending ad requests..");
			}

		} catch (Exception e) {
			String str;
			str = "";
			str += "exception while parsing payload: ";
			str += e.toString();

			af_Log.e(CLASS_TAG, str);
			e.printStackTrace();
		}

		// download succeeded, reset failed attempt counter
		if ((nAdDownloadFailedTries > 0) && (adPayload != null)) {
			// Reset only when a payload is actually held, so a payload that failed to parse does
			// not count as a successful download.
			nAdDownloadFailedTries = 0;
		}
	}

	/**
	 * Returns at once when no zone has a modal queue. If the zone's matching queue is empty, it is
	 * refilled from the zone's ad unit using sushi capping and the installed-app filter. The head
	 * ad is only peeked, not removed, and its images are downloaded so a later requestModalAd can
	 * show it without waiting. No view is counted here, because the ad stays in the queue.
	 */
	public void cacheNextModalAdAssets (String zoneId_p) {

		if (modalAds.size() <= 0) {
			return;
		}

		AFAdRequest reqStatus;

		// A sushi request with no zone ID is used to look for matches, whatever modal type is
		// asked for later.
		reqStatus = new AFAdRequest(mContext);

		reqStatus.setFlatType(AFFlatAdTypeSushi).setReqStatus(AFAdSDKRequestStatus.CREATED);

		// no pending adds for that zone, try getting new ads
		if ((matchingModalAds.get(zoneId_p) == null) || (matchingModalAds.get(zoneId_p).
				isEmpty())) {

			// Search for a match
			AdUnit targetAdUnit = this.getAdUnitForZone(zoneId_p);
			if (targetAdUnit != null) {

				Queue<Ad> adMatches;

				// find matching ads
				adMatches = targetAdUnit.findMatchingAds(reqStatus);

				// apply other constraints
				adMatches = applyCapping (adMatches, AFFlatAdTypeSushi);
				adMatches = filterInstalledApps (adMatches);

				// The filtered queue replaces the zone's entry, or sets it to null when the ad
				// unit gave no matches.
				matchingModalAds.put(zoneId_p, adMatches);

			}
		}

		Ad ad = null;
		if ((matchingModalAds.get(zoneId_p) != null) && (!matchingModalAds.get(zoneId_p).
				isEmpty())) {
			// peek leaves the ad at the head, so the next requestModalAd for this zone takes this
			// same ad and finds its images cached.
			ad = matchingModalAds.get(zoneId_p).peek(); // look at the next ad
		}

		if (ad != null) {

			af_Log.d(CLASS_TAG, "cache modal ad assets for: " + ad.getApp().getDisplayableTitle());

			// Download the images
			synchronized(this) {

				try {
					// Ads without screenshots are not cached; any exception while reading the ad
					// is swallowed.
					int imagesNb = ad.getApp().getScreenShotURLs().size();
					if (imagesNb > 0) {

						// Uses a listener that does nothing, so only the listener of a later modal
						// request displays the ad; until then the images stay cached for the next
						// request.
						this.requestAdImageBitmaps(zoneId_p, ad, new AFImageRequestEvents() {
							@Override
							public void onImageRequestSuccess(AFImageRequest request) {
							}

							@Override
							public void onImageRequestFailure(AFImageRequest request) {
							}
						});

						getAdImageBitmap(ad, ad.getApp().getScreenShotURLs().get(0));
						getAdImageBitmap(ad, ad.getApp().getIconURL());
					}
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * onDownloadFailure() callback triggered when the ads payload download
	 * failed
	 * */
	public void onDownloadFailure(int nHTTPErrorCode) {
		// Counts the failure first, so the offline message reports the retries left after this
		// one, e.g. 10 - 3 = 7 after the third failure.
		nAdDownloadFailedTries++;

		if (!AFNetwork.checkInternetConnection(mContext)) {
			String msg;
			msg = "";
			msg += AFAdSDKMsgs.AFSDKMsgDownloadFailed.getDescription();
			msg += "Reason httpErrorCode:" + nHTTPErrorCode + ",";
			msg += AFAdSDKMsgs.AFSDKMsgNoURLReachability.getDescription();

			String s = String.format(
					msg,
					DOWNLOAD_RETRY_INTERVAL_SECONDS,
					DOWNLOAD_MAX_FAILED_RETRIES,
					DOWNLOAD_MAX_FAILED_RETRIES
							- nAdDownloadFailedTries);

			af_Log.i(CLASS_TAG, s);

		}
		// too many download failures
		if (((!areAdsLoaded) || (nAdDownloadFailedTries != 1))
				&& (nAdDownloadFailedTries > DOWNLOAD_MAX_FAILED_RETRIES)) {
			// Reached when the count exceeds DOWNLOAD_MAX_FAILED_RETRIES; since any count above 10
			// also differs from 1, the throw happens on the eleventh consecutive failure whatever
			// areAdsLoaded is, and areAdsLoaded is then left as it was.
			String msg;
			msg = "";
			msg += AFAdSDKMsgs.AFSDKMsgMaxDownloadFailedTriesExcceded.getDescription();
			af_Log.i(CLASS_TAG, String.format(
					msg,
					DOWNLOAD_MAX_FAILED_RETRIES));

			throw new AFAdMaxDownloadRetriesExceedException();
		}
		// Cleared even when an earlier payload is still held, so areAdsLoaded() reports false and
		// requestModalAd finds no ads until a download succeeds again.
		areAdsLoaded = false;
	}

	/**
	 * onDownloadException() callback triggered when the ads payload download
	 * raised an exception
	 * */
	public void onDownloadException(Exception e) {
		// Builds and logs the message; the finally block always counts the exception as a download
		// failure with HTTP code 0, so the exception from onDownloadFailure can still reach the
		// caller.
		try {

			String s;
			s = "";
			s += AFAdSDKMsgs.AFSDKMsgExceptionDuringDownload.getDescription();
			s += e.getMessage();

			af_Log.e(CLASS_TAG, s);

			e.printStackTrace();

		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			onDownloadFailure(0);
		}

	}

	/**
	 * onDownloadCancelled() callback triggered when the ads payload download
	 * was cancelled
	 * */
	public void onDownloadCancelled() {
		// Throws rather than returning, so cancelling the download reaches whoever called this
		// method as AFAdDownloadCancelledException.
		throw new AFAdDownloadCancelledException();
	}

	/**
	 * onDownloadTaskEnd() callback triggered when the download task ends
	 * */
	public void onDownloadTaskEnd(int result) {
	}
	
	///////////////////////////////////////////////////////////
	////////////////////// areAdsLoaded //////////////////////////
	//
	//
	// Returns the Ad Unit's state
	// It returns YES if the Ad Unit is loaded with an Ad Payload
	// Otherwise it returns NO
	public boolean areAdsLoaded() {
		return areAdsLoaded;
	}

	/////////////////////////////////////////////////////////////////
	////////////////// cancelAllPendingAdRequests: ////////////////////////
	//
	//
	//
	// Removes the oldest pending ad request
	// Returns true if a request was removed, false if the queue was empty
	public boolean cancelAllPendingAdRequests(AFAdSDKModalType modalType_p) {

		boolean	retval = false;

		try {
			// remove throws NoSuchElementException on an empty queue, caught below to return
			// false; the modalType_p argument does not affect which request goes.
			AFAdRequest request = adRequestQueue.remove();

			af_Log.i(CLASS_TAG, String.format(
					AFAdSDKMsgs.AFSDKMsgAdRequestRemovedFromQueue
							.getDescription(),
					request.getFlatType().name() ));

			// Only a request that was actually removed is reported, as CanceledByDeveloper, with
			// JNI event 6 when enabled.
			if (adEventsDelegate != null) {
				adEventsDelegate.onModalAdFailedToDisplay (AFAdSDKError.AFSDKErrorCodeAdvertisingCanceledByDeveloper);
			}
			for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
				eventsDelegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeAdvertisingCanceledByDeveloper);
			}

            if (jniFeaturesEnabled) {
                afadunitnative.onSdkEvent (6, "");
            }

			retval = true;

		} catch (NoSuchElementException e) {

			af_Log.i(CLASS_TAG, String
					.format(AFAdSDKMsgs.AFSDKMsgRemoveFromEmptyAdRequestQueue
							.getDescription()));

		}

		return retval;
	}

	//////////////////////////////////////////////////////////////////
	////////////////// isModalAdDisplayingNow() ////////////////////////
	//
	//
	// Returns a boolean indicating if there is currently a modal Ad
	// displaying
	public boolean isModalAdDisplayingNow() {
		// Read under the lock so it matches the flag that attemptModalAdDisplay and
		// onModalAdFinished change.
		boolean result;

		synchronized(this) {
			result = isModalAdDisplayingNow;
		}

		return result;
	}

	/**
	 * Returns null for a null queue and the input itself when capping is off, when the type has no
	 * cap key (native, himono, invalid), when no positive daily limit is found or when any
	 * exception happens. Otherwise it returns a new queue that holds only ads of the given type
	 * that pass the daily type limit, the daily app limit and the all-time campaign limit. Each
	 * rejected ad is recorded as a missed opportunity.
	 */
	Queue<Ad> applyCapping (Queue<Ad> adIn_p, AFFlatAdType flatAdType_p) {

		if (adIn_p == null) {
			af_Log.d(CLASS_TAG, "applyCapping: null ad queue");
			return null;
		}

		if (mIsCappingEnabled) {

			// Each flat type maps to the key of its limit in the capping formats; a type not
			// listed here keeps the empty key and skips capping.
			String capKey = "";
			if (flatAdType_p == AFFlatAdTypeSushi) {
				capKey = "modal";
			}
			if (flatAdType_p == AFFlatAdTypeUraMaki) {
				capKey = "modal_um";
			}
			if (flatAdType_p == AFFlatAdTypeSashimi_gm) {
				capKey = "ssm_gm";
			}
			if (flatAdType_p == AFFlatAdTypeSashimi_ge) {
				capKey = "ssm_ge";
			}
			if (flatAdType_p == AFFlatAdTypeSashimi_c) {
				capKey = "ssm_c";
			}
			if (capKey.equals("") == false) {

				try {
					int viewsForFlatAdType = -1;

					AdUnit adUnit = null;
					// Limits always come from the first ad unit of the first zone, whatever zone
					// the ads came from.
					if ( (adPayload.getZones().size() != 0) &&
						 (adPayload.getZones().get(0).getAdsForZone().size() != 0) ) {
						adUnit = adPayload.getZones().get(0).getAdsForZone().get(0);
						Map<String, AdFormat> capMap = adUnit.getCapping().getAdFormats();
						if (capMap.containsKey(capKey)) {
							viewsForFlatAdType = capMap.get(capKey).getDaily();
						}
						if ( (viewsForFlatAdType < 0) && (adUnit.getCapping().getCampaigns().size() > 0) ) {
							// Without a configured limit, the default is four views per campaign:
							// 3 campaigns give a daily limit of 12.
							viewsForFlatAdType = 4 * adUnit.getCapping().getCampaigns().size(); // 4 times number of campaigns as default
							af_Log.d(CLASS_TAG, "no capping defined for type " + flatAdType_p + ", use default: " + viewsForFlatAdType);
						}
					}

					// A limit of 0, or no limit and no campaigns, falls through to the end and
					// returns the input unchanged.
					if ( (viewsForFlatAdType > 0) && (adUnit != null) ) {

						// still possible to show an ad of this type today?
						long nDailyViewsForFlatAdType = mDailyCappingData.getViewsForFlatAdType(flatAdType_p);

						// The filtered result is a new queue, so the caller's queue and the zone's
						// matching queue are not changed.
						Queue<Ad> adOut = new ConcurrentLinkedQueue<Ad>();

						af_Log.d(CLASS_TAG, "capping for type " + flatAdType_p + ": " + viewsForFlatAdType);

						for (Ad ad : adIn_p) {

							// Ads of any other type are left out of the result, not passed
							// through.
							if (ad.isAdFormatOfType(flatAdType_p) == true) {
								AFAdSDKMissedOpportunity missedOpportunity = AFAdSDKMissedOpportunityNone;

								// The counter also grows for each ad accepted here: a limit of 5
								// with 3 views today and 4 eligible ads lets the first 2 through
								// and marks the last 2 as format capped.
								if (nDailyViewsForFlatAdType < viewsForFlatAdType) {

									long campaignId = ad.getUid();

									long viewsForApp = mDailyCappingData.getViewsForApp(ad.getApp().getId());
									long viewsForCampaign = mAllTimeCappingData.getViewsForCampaign(campaignId);

									long viewsForAppDaily = 0;
									int viewsForCampaignAllTime;

									try {

										// The capping maps use Integer keys, so the long app ID is
										// narrowed to int before the lookup; a failed lookup
										// leaves the app limit at 0.
										Integer targetedAppID = Long.valueOf(ad.getApp().getId()).intValue();

										if (adUnit.getCapping().getApps().containsKey(targetedAppID)) {
											modal capAppData = adUnit.getCapping().getApps().get(targetedAppID);
											viewsForAppDaily = capAppData.getDaily();
										}

									} catch (Exception ex) {
									}

									try {
										if (adUnit.getCapping().getCampaigns().containsKey((int) campaignId)) {
											Campaigns capCampaignData = adUnit.getCapping().getCampaigns().get((int) campaignId);
											viewsForCampaignAllTime = capCampaignData.getAlltime();
										} else {
											// When the campaign has no entry or the lookup fails,
											// its all-time limit is 6 views.
											viewsForCampaignAllTime = 6;
										}
									} catch (Exception ex) {
										viewsForCampaignAllTime = 6;
									}

									// An app limit of 0 means no limit; with a limit of 2 and 2
									// views of the app today, the ad is rejected as app capped.
									// The app test runs before the campaign test, so only one
									// reason is recorded per ad.
									if ((viewsForAppDaily > 0) && (viewsForApp >= viewsForAppDaily)) {
										// no more views of the app today
										af_Log.d(CLASS_TAG, "reached daily capping for app " + ad.getApp().getId());
										missedOpportunity = AFAdSDKMissedOpportunityCappingViewsAppidGlobal;
									} else if ((viewsForCampaignAllTime > 0) && (viewsForCampaign >= viewsForCampaignAllTime)) {
										// no more views of the campaign ever
										af_Log.d(CLASS_TAG, "reached all-time capping for campaign ID " + campaignId);
										missedOpportunity = AFAdSDKMissedOpportunityCappingViewsCampaignidGlobal;
									} else {
										adOut.add(ad);
										nDailyViewsForFlatAdType++;
									}
								} else {

									missedOpportunity = AFAdSDKMissedOpportunityCappingViewsFormatGlobal;
								}

								// Each rejected ad is reported with its app ID, campaign ID and
								// numeric event ad format as strings.
								if (missedOpportunity != AFAdSDKMissedOpportunityNone) {
									Map<String, String> parameters = new HashMap<String, String>();
									parameters.put ("target_app_id", Long.valueOf(ad.getApp().getId()).toString());
									parameters.put ("campaign_id", Long.valueOf(ad.getUid()).toString());
									parameters.put ("ad_format", Integer.valueOf (AFUtils.getEventAdFormat (flatAdType_p)).toString());

									addMissedOpportunityForType (missedOpportunity, parameters);
								}
							}
						}

						af_Log.d(CLASS_TAG, "capping enabled, return " + adOut.size() + "/" + adIn_p.size() + " ads");

						return adOut;
					}
				} catch (Exception ex) {
					af_Log.d(CLASS_TAG, "exception getting capping data");
				}
			}
		}

		af_Log.d(CLASS_TAG, "capping disabled, return " + adIn_p.size() + " ads");

		return adIn_p;
	}

	/**
	 * Filtering is tied to mIsCappingEnabled, so debug mode and disableCapping also stop it. An ad
	 * is dropped when PackageManager finds its package; when the lookup throws, for example
	 * because the package is unknown, the ad is kept. A null queue gives null, and when filtering
	 * is off the input queue itself is returned.
	 */
	Queue<Ad> filterInstalledApps (Queue<Ad> adIn_p) {

		Queue<Ad> adOut = null;

		if (adIn_p == null) {
			af_Log.d(CLASS_TAG, "filterInstalledApps: null ad queue");
			adOut = null;
		} else {

			// A new queue is built, so the caller's queue is never changed here.
			if (mIsCappingEnabled) {

				adOut = new ConcurrentLinkedQueue<Ad>();

				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				PackageManager pm = mContext.getPackageManager();

				for (Ad ad : adIn_p) {
					boolean ok = true;

					PackageInfo info = null;

					try {
						info = pm.getPackageInfo(ad.getApp().getPkgName(),
								PackageManager.GET_META_DATA);
					} catch (Exception e2) {
					}

					if (info != null) {

						ok = false;

						af_Log.d(CLASS_TAG, "filter ad for already installed app " + ad.getApp().getId() + ", package is " + ad.getApp().getPkgName());

					}

					if (ok) {
						adOut.add(ad);
					}

				}

				af_Log.d(CLASS_TAG, "filtering enabled, return " + adOut.size() + "/" + adIn_p.size() + " ads");

			} else {

				adOut = adIn_p;

				af_Log.d(CLASS_TAG, "filtering disabled, return " + adOut.size() + " ads");

			}
		}

		return adOut;
	}

	//////////////////////////////////////////////////////////////////
	/////////////// processPendingAdRequestsInQueue() ////////////////////////
	//
	//
	// This function is called if there is a successful payload
	// received at Ad Unit SDK initialization time
	int processPendingAdRequestsInQueue() {

		// We're doing a FIFO in this implementation
		// Return the number of matching ads found while processing the queue
		int nbOfAppendedAds = 0;
		int nbOfProcessedPendingAds = 0;

		// Remove the oldest item in the queue
		// Continue until the queue is empty
		// Monitor the number of appended Ads found while doing this

		af_Log.d (CLASS_TAG, "About to process " + adRequestQueue.size() + " ad requests.");
		// Serves queued requests oldest first. For each one, the zone unit's matches are capped by
		// the request's flat type, filtered, and the ones not already queued are appended to the
		// zone's matchingModalAds queue. Then, if no modal is showing and no ad is waiting for
		// images, the head ad is taken, counted and either shown now or left waiting for its
		// images. Returns the number of ads appended.
		while (!adRequestQueue.isEmpty()) {

			// We're doing a FIFO
			// So get the the oldest entered items in the queue list
			AFAdRequest reqStatus = adRequestQueue.remove();
			reqStatus.setReqStatus(AFAdSDKRequestStatus.DEQUEUED);

			String zoneID = reqStatus.getZoneId();

			// Search for a match
			AdUnit targetAdUnit = this.getAdUnitForZone(zoneID);

			af_Log.d (CLASS_TAG, "Treating pending ad request "
					+ (nbOfProcessedPendingAds + 1)
					+ " from queue and finding matching " + "ads"
					+ " of type " + reqStatus.getFlatType ().name()
					+ " for zone " + zoneID);

			/////////////// We perform an ad Request
			if (targetAdUnit != null) {

				// A zone with no ad unit appends nothing, but the display check below still runs
				// for the zone's existing queue.
				Queue<Ad> adMatches = null;

				////////////////////////////////////////////////////
				////////////// Find matches
				adMatches = targetAdUnit.findMatchingAds(reqStatus);

				// apply other constraints
				adMatches = applyCapping (adMatches, reqStatus.getFlatType());
				adMatches = filterInstalledApps (adMatches);

				// If matches have been found
				if (adMatches != null) {

					af_Log.d(CLASS_TAG, "Found adMatches hashset of size=" + adMatches.size() );

					// Append them to the matching modal ads queue of the zone
					Ad ad;
					for (Iterator<Ad> it = adMatches.iterator(); it.hasNext();) {
						ad = it.next();
						// contains skips ads already queued, so one payload served to several
						// requests for a zone does not queue the same ad twice.
						if (matchingModalAds.get(zoneID).contains(ad)) {
							continue;
						}
						af_Log.d(CLASS_TAG,  "Adding matching ad to matching ads queue " + ad.toString());
						matchingModalAds.get(
								zoneID)
								.add(ad);

						// Increase the number of appended Ad objects
						nbOfAppendedAds++;
					}
				}
			}

			// Increase the number of processed pending Ad requests
			nbOfProcessedPendingAds++;
			reqStatus.setReqStatus(AFAdSDKRequestStatus.DEQUEUED);

			////////////////////////////////////////////
			// Check to see if there's any ad to display
			// Immediately!

			synchronized(this) {

				// Requiring an empty adsWaitingOnImage means at most one modal ad from this path
				// waits for images at a time.
				if ((isModalAdDisplayingNow == false) &&
						(adsWaitingOnImage.isEmpty()) &&
						(matchingModalAds.get(zoneID) != null) &&
						(!matchingModalAds.get(zoneID).isEmpty())) {

					// The ad leaves the queue and its views are counted before it is known whether
					// the display succeeds.
					Ad ad = matchingModalAds.get(zoneID).remove();

					// add capping
					mDailyCappingData.addViewForFlatAdType(reqStatus.getFlatType());
					mDailyCappingData.addViewForApp(ad.getApp().getId());
					mAllTimeCappingData.addViewForCampaign(ad.getUid());
					saveCapping ();

					// Download the images and start the display
					Bitmap adIconBitmap = null;
					Bitmap adScreenShotBitmap = null;
					try {
						int imagesNb = ad.getApp().getScreenShotURLs().size();
						if (imagesNb > 0) {

							// The listener follows the request's flat type, so the ad is shown as
							// sushi or ura-maki once its images arrive.
							this.requestAdImageBitmaps(zoneID, ad,
									(reqStatus.getFlatType() == AFFlatAdTypeUraMaki) ?
											m_uraMakiAdImageRequestListener :
											m_sushiAdImageRequestListener);
							adScreenShotBitmap = getAdImageBitmap(ad, ad
									.getApp()
									.getScreenShotURLs().get(0));
							adIconBitmap = getAdImageBitmap(ad, ad
									.getApp().getIconURL());

						}
					} catch (Exception e) {

					}

					// A cached screenshot, for example from cacheNextModalAdAssets, allows an
					// immediate display, even if the icon is still null.
					if (adScreenShotBitmap != null) {
						handleMissedOpportunitiesWithResult (true, "processPendingAdRequestsInQueue");
						attemptModalAdDisplay(zoneID, mContext, ad, adIconBitmap, adScreenShotBitmap, reqStatus.getFlatType());
					} else {
						// Parked here; the listener chosen above finds the ad by app ID when the
						// download ends.
						adsWaitingOnImage.add(ad);
					}

				}
			}

			reqStatus.setReqStatus(AFAdSDKRequestStatus.TREATED);

		} // end while

		// Counts ads appended to zone queues, not ads displayed.
		return nbOfAppendedAds;
	}

	/**
	 * Does nothing while missed-opportunity tracking is off. A success cancels any pending report.
	 * A miss schedules a report in 10 s, replacing any timer already pending, unless one was
	 * already reported this session. For example, a miss at 0 s followed by a success at 4 s
	 * reports nothing, while misses at 0 s and 3 s with no success report at 13 s.
	 */
	void handleMissedOpportunitiesWithResult (boolean gotAd, String where) {
		synchronized(this) {

			if (mAreMissedOpportunitiesTracked) {

				if (gotAd) {
					af_Log.d(CLASS_TAG, where + ": global ad opportunity successful");
					// if we report a successful opportunity and the missed opportunity
					// timer is pending, cancel the timer.
					if (mGlobalMissedOpportunityTimer != null) {
						mGlobalMissedOpportunityTimer.cancel();
						mGlobalMissedOpportunityTimer = null;

						af_Log.d(CLASS_TAG, "  cancel reporting global missed opportunity");
					}
				} else {
					af_Log.d(CLASS_TAG, where + ": global ad opportunity missed");
					// While this flag is true, misses schedule nothing until onStop clears it.
					if (mGlobalMissedOpportunityReported) {
						af_Log.d(CLASS_TAG, "  already reported for this session");
					} else {
						af_Log.d(CLASS_TAG, "  schedule reporting");
						if (mGlobalMissedOpportunityTimer != null) {
							mGlobalMissedOpportunityTimer.cancel();
						}
						// Any earlier timer was cancelled above, so only one report is ever
						// pending.
						mGlobalMissedOpportunityTimer = new Timer();
						mGlobalMissedOpportunityTimer.schedule (new GlobalMissedOpportunityTimerTask(), GLOBAL_MISSED_OPPORTUNITY_SECONDS * 1000);
					}
				}

            }
        }
    }

	public void addGlobalMissedOpportunity () {
	}

	public void addMissedOpportunityForType (AFAdSDKMissedOpportunity missedOpportunity, Map<String, String> parameters) {
	}

	/**
	 * Appends the event to the pending list for its type, persists everything and tries to publish
	 * at once, all under the SDK lock; publishEvents sends nothing when offline or while another
	 * send is running.
	 */
	public void trackEvent(String type, int format, Map<String, String> params) {
		af_Log.d(CLASS_TAG, "track event " + format + ", parameters: " + params);

		synchronized (this) {
			// add event to pending queue for desired event type
			if (mPendingEvents.get (type) == null) {
				mPendingEvents.put(type, new ArrayList<TrackedEvent>());
			}

			// The event keeps the numeric format and the parameter map; sendAdEventsAsyncTask
			// later reads target_app_id, campaign_id and ad_format from that map.
			TrackedEvent event = new TrackedEvent (format, params);
			mPendingEvents.get(type).add (event);

			saveEvents();

			publishEvents ();
		}
	}

	/**
	 * Queues the clicked app, so verifyAppInstalls reports it once it is installed.
	 */
	public void trackAppInstall(long appId, String pkgName) {
		// Duplicates are not checked here; verifyAppInstalls compares against reported installs by
		// package name before sending.
		synchronized (this) {
			mPendingAppInstalls.add(new TrackedAppInstall(appId, pkgName));

			saveEvents();
		}
	}

	/**
	 * Replaces the in-memory collections with the stored ones, read in the order saveEvents wrote
	 * them. A missing file keeps the current collections. Any other exception keeps whatever was
	 * read before it, so pending events can be restored while sending events are not.
	 */
	void loadEvents() {
		synchronized (this) {

			af_Log.d(CLASS_TAG, "reload pending events and app installs");

			if (mContext != null) {

				ObjectInputStream ois;
				FileInputStream fis = null;

				try {

					fis = mContext.openFileInput("mngevents.ser");
					ois = new ObjectInputStream(fis);

					// The read order must match the write order in saveEvents: pending events,
					// then sending events.
					mPendingEvents = (HashMap<String, ArrayList<TrackedEvent>>) ois.readObject();

					mSendingEvents = (HashMap<String, ArrayList<TrackedEvent>>) ois.readObject();

					ois.close();

				} catch (FileNotFoundException e) {

					// A missing file is the normal first-run case and is not treated as an error.
					af_Log.d(CLASS_TAG, "no events stored");

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception loading events: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fis);
				}

				try {

					fis = mContext.openFileInput("trkapps.ser");
					ois = new ObjectInputStream(fis);

					// Stored in the order pending, sending, reported, matching saveEvents.
					mPendingAppInstalls = (List<TrackedAppInstall>) ois.readObject();
	
					mSendingAppInstalls = (List<TrackedAppInstall>) ois.readObject();

					mReportedAppInstalls = (List<TrackedAppInstall>) ois.readObject();

					ois.close();

				} catch (FileNotFoundException e) {

					af_Log.d(CLASS_TAG, "no tracked apps stored");

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception loading tracked app installs: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fis);
				}

				af_Log.d(CLASS_TAG, "reloaded " + mPendingEvents.size() + " pending events");
				af_Log.d(CLASS_TAG, "reloaded " + mSendingEvents.size() + " sending events");
				af_Log.d(CLASS_TAG, "reloaded " + mPendingAppInstalls.size() + " pending installs");
				af_Log.d(CLASS_TAG, "reloaded " + mSendingAppInstalls.size() + " sending installs");
				af_Log.d(CLASS_TAG, "reloaded " + mReportedAppInstalls.size() + " reported installs");

			} else {
				af_Log.d(CLASS_TAG, "context is null, not reloading events and app installs");
			}

		}
	}

	/**
	 * Rewrites both files completely on every call, so callers save after each change to the
	 * lists. A write failure is only logged, and the in-memory lists are left as they are.
	 */
	void saveEvents() {
		synchronized (this) {

			if (mContext != null) {

				ObjectOutputStream oos;
				FileOutputStream fos = null;

				try {

					// MODE_PRIVATE replaces the old file rather than appending to it.
					fos = mContext.openFileOutput("mngevents.ser", Activity.MODE_PRIVATE);
					oos = new ObjectOutputStream (fos);

					oos.writeObject (mPendingEvents);

					oos.writeObject (mSendingEvents);

					oos.close();

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception saving events: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fos);
				}

				try {

					// The three install lists are written in the order loadEvents reads them back.
					fos = mContext.openFileOutput("trkapps.ser", Activity.MODE_PRIVATE);
					oos = new ObjectOutputStream (fos);

					oos.writeObject (mPendingAppInstalls);

					oos.writeObject (mSendingAppInstalls);

					oos.writeObject (mReportedAppInstalls);

					oos.close();

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception saving tracked app installs: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fos);
				}

			}
		}
	}

	/**
	 * Reads daily then all-time data, the order saveCapping writes them, and runs check() on each.
	 * A missing file keeps the empty objects created with the fields; other errors are logged.
	 */
	void loadCapping() {
		synchronized (this) {

			af_Log.d(CLASS_TAG, "reload capping data");

			if (mContext != null) {

				ObjectInputStream ois;
				FileInputStream fis = null;

				try {

					fis = mContext.openFileInput("capping.ser");
					ois = new ObjectInputStream(fis);

					mDailyCappingData = (DailyCappingData) ois.readObject();

					mAllTimeCappingData = (AllTimeCappingData) ois.readObject();

					ois.close();

					// validate the reloaded capping data
					mDailyCappingData.check();
					mAllTimeCappingData.check();

					af_Log.d(CLASS_TAG, "reloaded capping data");

				} catch (FileNotFoundException e) {

					// With no stored data, capping starts from the empty objects created with the
					// fields.
					af_Log.d(CLASS_TAG, "no capping data stored");

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception loading capping data: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fis);
				}

			} else {
				af_Log.d(CLASS_TAG, "context is null, not reloading events and app installs");
			}

		}
	}

	/**
	 * Called after every view counted and after resetCapping, so counts survive a restart;
	 * failures are only logged.
	 */
	void saveCapping() {
		synchronized (this) {

			if (mContext != null) {

				ObjectOutputStream oos;
				FileOutputStream fos = null;

				try {

					fos = mContext.openFileOutput("capping.ser", Activity.MODE_PRIVATE);
					oos = new ObjectOutputStream (fos);

					oos.writeObject (mDailyCappingData);

					oos.writeObject (mAllTimeCappingData);

					oos.close();

					af_Log.d(CLASS_TAG, "saved capping data");

				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception saving capping data: " + e.toString());
					e.printStackTrace();
				} finally {
					AFUtils.closeQuietly(fos);
				}

			}
		}
	}

	/**
	 * Does nothing when offline or while a send is running. For each type whose sending batch is
	 * empty, up to 30 of the oldest pending events are moved into it; the first type with a
	 * non-empty batch is saved and sent, and the loop then stops, so one call sends at most one
	 * type. For example, 45 pending events of one type send 30 now and the remaining 15 on a later
	 * run, after the first batch was acknowledged.
	 */
	public void publishEvents() {
		synchronized (this) {

			if (mContext != null) {

				if (AFNetwork.checkInternetConnection(mContext) && mIsSendingEventsNow != true) {

					for ( Map.Entry<String, ArrayList<TrackedEvent>> item : mPendingEvents.entrySet() ) {

						// A batch still held from a failed send blocks new events for that type,
						// so the same batch is retried first.
						if ( (mSendingEvents.get(item.getKey()) == null) || (mSendingEvents.get(item.getKey()).isEmpty()) ) {

							if (mSendingEvents.get(item.getKey()) == null) {
								mSendingEvents.put(item.getKey(), new ArrayList<TrackedEvent>());
							}

							// move events into a sending queue
							for ( int i = 0; ((item.getValue().isEmpty() == false) && (i < MAX_EVENTS_PER_PAYLOAD)); i++) {
								// Always takes index 0, so events leave the pending list in the
								// order they were tracked.
								TrackedEvent trackedEvent = item.getValue().get(0);
								item.getValue().remove(0);

								mSendingEvents.get(item.getKey()).add(trackedEvent);

							}
						}

						// any sending events
						if (mSendingEvents.get(item.getKey()).isEmpty() == false) {

							// save the array lists
							saveEvents();

							// Set before the task starts; the task clears it, which lets the next
							// publishEvents call send another batch.
							mIsSendingEventsNow = true;

							// The task gets the type key and reads that type's batch itself under
							// the SDK lock.
							new sendAdEventsAsyncTask(this).execute(item.getKey());

							// done for this iteration
							break;

						}
					}

				}
			}
		}
	}

	/**
	 * Does nothing when there is no context, no connection, or a send in flight. When nothing is
	 * waiting to be sent, pending installs are scanned and the first whose package is now on the
	 * device is moved out of the pending list, going to mSendingAppInstalls unless already
	 * reported. For example, with pending a (absent), b (installed) and c (installed), only b is
	 * moved on this run and c waits for a later one.
	 */
	public void verifyAppInstalls() {
		synchronized (this) {

			af_Log.d(CLASS_TAG, "verify app installs");

			if ((mContext != null) && (AFNetwork.checkInternetConnection(mContext)) && (mIsSendingAppInstalls != true)) {

				// A non-empty sending list from a failed earlier send is sent again before any new
				// install is looked for.
				if (mSendingAppInstalls.isEmpty()) {

					final PackageManager pm = mContext.getPackageManager();

					for (int i = 0; i < mPendingAppInstalls.size(); i++) {
						// Stops once one install is queued, so each task run sends a single
						// install.
						if (mSendingAppInstalls.isEmpty() == false) {
							break;
						}

						TrackedAppInstall app;
						PackageInfo info;

						try {

							app = mPendingAppInstalls.get(i);
							info = null;

							try {
								info = pm.getPackageInfo(app.getAppPackageName(), PackageManager.GET_META_DATA);
							} catch (Exception e2) {
							}

							// An install already reported is still taken out of the pending list,
							// but not sent again.
							if (info != null) {

								af_Log.e(CLASS_TAG, " app package installed: " + app.getAppPackageName());

								// remove from pending app installs
								mPendingAppInstalls.remove(i);

								// report installation if not done so already
								boolean reported = false;
								// Matched by package name, so the same package is reported once
								// even under a different app ID.
								for (int j = 0; ((reported == false) && (j < mReportedAppInstalls.size())); j++) {
									try {
										if (mReportedAppInstalls.get(j).getAppPackageName()
												.equals(app.getAppPackageName())) {
											reported = true;
										}
									} catch (Exception e3) {
									}
								}

								if (reported == false) {
									mSendingAppInstalls.add(app);
								} else {
									af_Log.e(CLASS_TAG, "  already reported");
								}

							}

						} catch (Exception e) {
						}
					}

				}

				// any sending (reported) app installs ?
				if (mSendingAppInstalls.isEmpty() == false) {

					// save the array lists
					saveEvents();

					// Set before the task starts; the task clears it after the server answers.
					mIsSendingAppInstalls = true;

					new sendAppInstallsAsyncTask(this).execute();

				}
			}
		}
	}

	/**
	 * Appends the device fields to the given list and returns that same list. sdktoken is the
	 * token argument; publishEvents passes the event type key. deviceid and idfa both carry
	 * mDeviceUUID.
	 */
	List<NameValuePair> insertDeviceValues (String token, List<NameValuePair> data) {
		String deviceType = "phone";
		String deviceDensity = "ldpi";

		try {
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				
				if (display != null) {
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);
					
					// Maps the exact density constant to a bucket name: 480 dpi gives "xxhdpi",
					// and a value not listed, such as 420 dpi, keeps "ldpi".
					switch (outMetrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						deviceDensity = "ldpi";
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						deviceDensity = "mdpi";
						break;
					case DisplayMetrics.DENSITY_HIGH:
						deviceDensity = "hdpi";
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						deviceDensity = "xhdpi";
						break;
					case DisplayMetrics.DENSITY_400:
						deviceDensity = "400";
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						deviceDensity = "xxhdpi";
						break;
					case DisplayMetrics.DENSITY_TV:
						deviceDensity = "tv";
						break;
					case DisplayMetrics.DENSITY_XXXHIGH:
						deviceDensity = "xxxhdpi";
						break;
					default:
						break;
					}

					double x = Math.pow(outMetrics.widthPixels
							/ outMetrics.xdpi, 2);
					double y = Math.pow(outMetrics.heightPixels
							/ outMetrics.ydpi, 2);
					
					// Same tablet rule as generateURL: at least 6.5 inches and landscape ads
					// allowed.
					double screenInches = Math.sqrt(x + y);
					if (screenInches >= 6.5f && AFUtils.areLandscapeAdsAllowed()) {
						deviceType = "tablet";
					}
					
				}
			}
		} catch (Exception e) {

		}

		data.add(new BasicNameValuePair("platform", "android"));
		data.add(new BasicNameValuePair("d_m", android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL));
		// Sent as type then density, e.g. "phone;xxhdpi".
		data.add(new BasicNameValuePair("d_n", deviceType + ";" + deviceDensity));
		data.add(new BasicNameValuePair("d_o", android.os.Build.VERSION.RELEASE));
		data.add(new BasicNameValuePair("deviceid", mDeviceUUID));
		data.add(new BasicNameValuePair("idfa", mDeviceUUID));
		data.add(new BasicNameValuePair("sdktoken", token));
		data.add(new BasicNameValuePair("sdkversion", getSDKVersion()));

		return data;
	}

	// #pragma mark - Modal Ads
	
	public void onModalAdFinished(String zoneID, long appID) {

		// Clears the displaying flag so the next request can show a modal, flushes the finished
		// ad's images if nothing else uses them, then caches the next modal ad for the zone
		// through the SDK object returned by AFSDKFactory.getAFAdSDK, cast to this class.
		synchronized (this) {
			isModalAdDisplayingNow = false;

			// flush ads assets
			flushAdImageBitmaps(appID);

			// Get the instance of AdUnit singleton class
			DefaultAFAdSDK defaultAdUnit = (DefaultAFAdSDK) AFSDKFactory.getAFAdSDK();

			// cache next modal ad assets
			defaultAdUnit.cacheNextModalAdAssets (zoneID);

		}
	}
	
	/**
	 * Takes the SDK lock, so it may be called from an image listener thread. Throws
	 * AFAdAlreadyDisplayedException while a modal is showing. Sushi and ura-maki views are built
	 * and added on the UI thread of context_p, which must be an Activity for the casts below; any
	 * other type is reported as a bad call with JNI event 7.
	 */
	void attemptModalAdDisplay(final String zoneId_p, final Context context_p,
			final Ad ad_p, final Bitmap adIconBitmap, final Bitmap adScreenShotBitmap, AFFlatAdType type_p) {

		synchronized (this) {

			af_Log.d(CLASS_TAG, "attemptModalAdDisplay (" + type_p + ") for zone " + zoneId_p);

			if (isModalAdDisplayingNow()) {

				// Already displaying
				throw new AFAdAlreadyDisplayedException();

			} else {

				// The flag below is set without waiting for the posted view to be built and added.
				af_Log.p (CLASS_TAG, "attemptModalAdDisplay: " + System.currentTimeMillis());

				// sushi ad to be displayed
				if (type_p == AFFlatAdTypeSushi) {

					((Activity) context_p).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Full-size view anchored to the bottom, horizontally centered
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							mModalSushiView = new AFSushiView(zoneId_p, context_p, ad_p, adIconBitmap, adScreenShotBitmap, DefaultAFAdSDK.this);
							((Activity)context_p).addContentView(mModalSushiView, layoutParams);
						}
					});

					// Set once the display is posted, so a later call throws
					// AFAdAlreadyDisplayedException; onModalAdFinished clears it.
					isModalAdDisplayingNow = true;

					// Indicate that the global ad opportunity succeeded
					handleMissedOpportunitiesWithResult (true, "attemptModalAdDisplay");

				} else if (type_p == AFFlatAdTypeUraMaki) {

					((Activity) context_p).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Full-size view anchored to the bottom, horizontally centered
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							mModalUraMakiView = new AFUraMakiView(zoneId_p, context_p, ad_p, adIconBitmap, adScreenShotBitmap, DefaultAFAdSDK.this);
							((Activity)context_p).addContentView(mModalUraMakiView, layoutParams);
						}
					});

					// As for sushi, the flag is set as soon as the display is posted and cleared
					// by onModalAdFinished.
					isModalAdDisplayingNow = true;

					// Indicate that the global ad opportunity succeeded
					handleMissedOpportunitiesWithResult (true, "attemptModalAdDisplay");

				} else {

					// Send notifications
					if (adEventsDelegate != null) {
						// The displaying flag is left unchanged, so a later valid request can
						// still show an ad.
						adEventsDelegate.onModalAdFailedToDisplay (AFAdSDKError.AFSDKErrorCodeAdvertisingBadCall);
					}
					for (AFAdSDKEventsDelegate eventsDelegate : adEventsDelegateList) {
						eventsDelegate.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeAdvertisingBadCall);
					}

                    if (jniFeaturesEnabled) {
                        afadunitnative.onSdkEvent (7, "");
                    }

                }

			}

		}
	}

	/**
	 * Accepts only Sushi and UraMaki; any other type reports a miss and throws
	 * AfAdRequestBadCallException. Before init the request is queued for
	 * processPendingAdRequestsInQueue and the method returns without an exception. After init with
	 * no ads loaded it returns silently. Otherwise the head ad of the zone is taken, its views
	 * counted, and it is either shown at once or left waiting for its images, while an empty zone
	 * throws AFNoAdException.
	 */
	public void requestModalAd(String zoneId, AFAdSDKModalType type,
			Context context) {

		if ((type == AFAdSDKModalTypeSushi) || (type == AFAdSDKModalTypeUraMaki)) {

			// Both modal types build a sushi request, so matching and capping below use the sushi
			// rules, and the display type comes from type.
			AFAdRequest reqStatus = new AFAdRequest(context).setZoneId(zoneId).setFlatType(AFFlatAdTypeSushi)
					.setReqStatus(AFAdSDKRequestStatus.CREATED);

			// While init is pending, requests wait in adRequestQueue and are served on the first
			// successful payload download.
			if (isInitialized() == false) {

				// queue the ad request
				adRequestQueue.add(reqStatus);
				reqStatus.setReqStatus(AFAdSDKRequestStatus.QUEUED);
				// Reported as a miss now; a later successful display cancels the report if it
				// comes within 10 s.
				af_Log.d (CLASS_TAG, "ads not ready yet, request added to queue");

				handleMissedOpportunitiesWithResult (false, "requestModalAd");

			} else {

				if (areAdsLoaded) {

					Ad ad = null;

					af_Log.p (CLASS_TAG, "requestModalAd: " + System.currentTimeMillis());

					// no pending adds for that zone, try getting new ads
					if ((matchingModalAds.get(zoneId) == null) || (matchingModalAds.get(zoneId).
							isEmpty())) {

						// Search for a match
						AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
						// A zone without an ad unit leaves its entry as it was, so the lookup
						// below may find no queue.
						if (targetAdUnit != null) {

							Queue<Ad> adMatches;

							// find matching ads
							adMatches = targetAdUnit.findMatchingAds(reqStatus);

							// apply other constraints
							adMatches = applyCapping (adMatches, AFFlatAdTypeSushi);
							adMatches = filterInstalledApps (adMatches);

							matchingModalAds.put(zoneId, adMatches);

						}
					}

					Queue<Ad> adsFormats = matchingModalAds.get(zoneId);

					if ((adsFormats != null) && (!adsFormats.isEmpty())) {
						// The ad leaves the zone queue even if the display later fails; only the
						// modal image failure listeners put it back.
						ad = adsFormats.remove(); // remove ad from pending list
					}

					reqStatus.setReqStatus(AFAdSDKRequestStatus.DEQUEUED);

					if (ad != null) {

						synchronized(this) {

							// add capping
							mDailyCappingData.addViewForFlatAdType(
									Ad.getFlatAdTypeForModalAd (type));
							// Views are counted before display, so a display that throws
							// afterwards still counts against the daily and campaign limits.
							mDailyCappingData.addViewForApp(
									ad.getApp().getId());
							mAllTimeCappingData.addViewForCampaign(
									ad.getUid());
							saveCapping();

							// Download the images and start the display
							Bitmap adIconBitmap = null;
							Bitmap adScreenShotBitmap = null;
							try {
								int imagesNb = ad.getApp()
										.getScreenShotURLs().size();
								if (imagesNb > 0) {

									// The listener is chosen from the modal type, so the waiting
									// ad is shown with the type the caller asked for.
									requestAdImageBitmaps(
											zoneId,
											ad,
											(Ad.getFlatAdTypeForModalAd (type) == AFFlatAdTypeUraMaki) ?
													m_uraMakiAdImageRequestListener :
													m_sushiAdImageRequestListener);
									adScreenShotBitmap = getAdImageBitmap(
											ad,
											ad.getApp()
													.getScreenShotURLs()
													.get(0));
									adIconBitmap = getAdImageBitmap(
											ad,
											ad.getApp().getIconURL());
								}
							} catch (Exception e) {

							}

							// A screenshot already present means the images were cached, for
							// example by cacheNextModalAdAssets, so the modal is shown now and may
							// throw AFAdAlreadyDisplayedException to the caller.
							if (adScreenShotBitmap != null) {
								af_Log.d(CLASS_TAG, "assets already downloaded, display now");
								handleMissedOpportunitiesWithResult(true, "requestModalAd");
								attemptModalAdDisplay(zoneId,
										context, ad, adIconBitmap,
										adScreenShotBitmap,
										Ad.getFlatAdTypeForModalAd (type));
							} else {
								af_Log.d(CLASS_TAG, "download ad assets");
								// Reported as a miss for now; the listener's display later reports
								// the success and cancels the pending report.
								adsWaitingOnImage.add(ad);
								handleMissedOpportunitiesWithResult(false, "requestModalAd");
							}

						}
					}
					// Reached in both outcomes; only the case with no ad throws below.
					reqStatus.setReqStatus(AFAdSDKRequestStatus.TREATED);

					if (ad == null) {

						handleMissedOpportunitiesWithResult(false, "requestModalAd");

						throw new AFNoAdException();

					}
				}
			}
		} else {

			handleMissedOpportunitiesWithResult (false, "requestModalAd");

			throw new AfAdRequestBadCallException();

		}
	}

	
	////////////////////////////////////////////////////////////////
	////////////////// getAdUnitForZone ////////////////////////
	//
	//
	// Returns the first AdUnit of the given zone, or null if the
	// zone is not found or has no ad unit
	private AdUnit getAdUnitForZone (String zoneID) {
		// Zone IDs are compared with equals, so matching is exact and case-sensitive; a zone
		// listed with no ad units gives null at once, without checking later zones.
		try {
			if (adPayload != null) {

				int nbZones = this.adPayload.getZones().size();
				Zone currentZone;
				for (int n = 0; n < nbZones; n++) {
					currentZone = adPayload.getZones().get(n);
					String zoneId = currentZone.getZoneId();
					if ((zoneId != null) && (zoneId.equals(zoneID))) {

						if (currentZone.getAdsForZone().size() != 0) {
							return currentZone.getAdsForZone().get(0);
						}
						return null;

					}
				}

				af_Log.v(CLASS_TAG, "zone " + zoneID + " not found");

			}

		} catch (Exception e) {
			String str;
			str = "";
			str += "exception in getAdUnitForZone: ";
			str += e.toString();
			Log.d(CLASS_TAG, str);
			e.printStackTrace();
		}

		return null;
	}

	
	////////////////////////////////////////////////////////////////
	//////////////////////// isAModalAdOfTypeAvailable //////////////////////
	//
	//
	// Returns TRUE if there is a Modal Ad available
	// returns FALSE if there is NO Modal Ad available
	public boolean isAModalAdOfTypeAvailable (String zoneId,
			AFAdSDKModalType modalType_p) {
		
		// Does not use the matching queues: it runs the zone unit's ads through matching, sushi
		// capping and the installed-app filter on every call, then counts ads of the requested
		// type. Capping can record missed opportunities as a side effect, and the result is always
		// reported to handleMissedOpportunitiesWithResult, so false before init schedules a miss
		// report.
		boolean result = false;

		if (isInitialized()) {
			// If we've got any Ads in any of our queue
			// And the parsing has gone alright
			if ((areAdsLoaded) && (adPayload != null)) {

				// Search for a match
				AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
				AFFlatAdType reqType = Ad.getFlatAdTypeForModalAd (modalType_p);

                // As in requestModalAd, the match runs as a sushi request whatever type was asked
                // for; the requested type applies only when counting below.
                AFAdRequest reqStatus = new AFAdRequest(mContext).setFlatType(Ad
						.getFlatAdTypeForModalAd (AFAdSDKModalTypeSushi)).setReqStatus(
						AFAdSDKRequestStatus.CREATED);

				Queue<Ad> adMatches = null;
				// Get the matches
				if (targetAdUnit != null) {

					// find matching ads
					adMatches = targetAdUnit.findMatchingAds(reqStatus);

					// apply other constraints
					adMatches = applyCapping (adMatches, reqStatus.getFlatType());
					adMatches = filterInstalledApps (adMatches);

				}

				int nbOfAds = 0;
				if (adMatches != null) {

					for (Ad ad : adMatches) {

						if (ad.isAdFormatOfType(reqType) == true) {
				    		nbOfAds++;
				    	}

				    }
				}

				result = (nbOfAds != 0) ? true : false;

			}
		}

		handleMissedOpportunitiesWithResult (result, "isAModalAdOfTypeAvailable");

		return result;
	}

	// #pragma mark - In Stream Ads Management

    void requestAssetsForInStreamAd (String zoneId, Ad ad) {

		// Starts or joins the image download for the ad with the in-stream listener, then moves
		// the ad from the zone's matching queue to adsWaitingOnImage, so no other view takes it
		// while it waits. Returns without doing anything before init, without loaded ads, or for a
		// null ad.
		if ((isInitialized() != true) || (!areAdsLoaded) || (ad == null)) {
			return;
		}

		af_Log.d(CLASS_TAG, "fetch in-stream ad assets for app " + ad.getApp().getDisplayableTitle());
        // Download the images, they are handed to the view on completion
		synchronized(this) {
			try {
				// An exception from starting the download is swallowed, and the ad still moves to
				// the waiting list below.
				requestAdImageBitmaps(zoneId, ad, m_inStreamAdImageRequestListener);
			} catch (Exception e) {
			}

			af_Log.d(CLASS_TAG, "begin downloading ad assets for app " + ad.getApp().getDisplayableTitle());
			Queue<Ad> zoneAds = matchingInStreamAds.get(zoneId);
			if (zoneAds != null) {
				zoneAds.remove(ad);
			}
			adsWaitingOnImage.add(ad);
		}
    }

	///////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	//////////////////// numberOfSashimiAdsAvailableForFormat: ///////////////////////
	//
	//
	//
	// Returns the number of ads available:
	// 0: no ad
	// 1..n: at least n in-stream ads ready to be displayed
	public int numberOfSashimiAdsAvailableForFormat (String zoneId, AFAdSDKSashimiFormat sashimiFormat) {
		// Counts ads of the requested format that pass capping and the installed-app filter in the
		// zone's matching queue, refilling it from the zone's ad unit when empty. An invalid
		// format or a missing payload counts 0 and reports a miss, while the early returns inside
		// return 0 without reporting anything.
		int nbOfAds = 0;

		synchronized (this) {
			// If we've got any Ads in any of our queue
			// And the parsing has gone alright
			try {

				AFFlatAdType reqType = Ad.getFlatAdTypeForInStreamAd(sashimiFormat);
				if ((reqType != AFFlatAdTypeInvalid) && (adPayload != null)) {
					if (matchingInStreamAds == null)
						return 0;

					// Falls back on the previous ads
					if ((matchingInStreamAds.get (zoneId) == null) || (matchingInStreamAds.get (zoneId).isEmpty())) {

						AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
						af_Log.d(CLASS_TAG, "refill in-stream ads");
						if (targetAdUnit != null) {
							// Refills the zone from its ad unit's in-stream queue, which brings
							// back ads taken earlier from this queue.
							matchingInStreamAds.put(zoneId,
									targetAdUnit
											.getInStreamAds());
						}
					}

					if ((matchingInStreamAds.get (zoneId) == null) || (matchingInStreamAds
							.get(zoneId).isEmpty())) {
						return 0;
					}

					Queue<Ad> ads = matchingInStreamAds
							.get(zoneId);

					// apply other constraints
					ads = applyCapping (ads, reqType);
					// Counting runs on the capped and filtered copy, so the zone's queue itself is
					// not changed, but capping may still record missed opportunities.
					ads = filterInstalledApps (ads);

					if (ads != null) {
						for (Ad ad : ads) {

							if (ad.isAdFormatOfType(reqType) == true) {
			    				nbOfAds++;
			    			}
			    		}
					}
				}

				// Any count above 0 is a successful opportunity and cancels a pending miss report.
				handleMissedOpportunitiesWithResult (nbOfAds > 0, "numberOfSashimiAdsAvailableForFormat");

			} catch (Exception e) {
				String str;
				str = "";
				str += "exception in numberOfSashimiAdsAvailableForFormat: ";
				str += e.toString();
				Log.e(CLASS_TAG, str, e);
			}
		}

		return nbOfAds;
	}

	///////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	//////////////////// sashimiViewForFormat: ///////////////////////
	//
	//
	//
	// Returns an in-stream view ready to be inserted in your UI
	// A nil result means there is no ad available
	public AFAdSDKSashimiView sashimiViewForFormat(String zoneId,
			AFAdSDKSashimiFormat desiredFormat,
			AFAdSizeProvider sizeProvider, Context currentContext) {

		// Builds an AFSashimiView for the first ad of the requested format that passes capping and
		// filtering, registers it as active, sets its texts and click details, and counts its
		// views. When the ad's images are cached, they are applied at once; otherwise the view is
		// still returned, and the images come later through the in-stream listener. Returns null
		// when no ad matches or on any exception.
		synchronized (this) {

			AFSashimiView sashimiView = null;
			AFFlatAdType reqType = Ad
					.getFlatAdTypeForInStreamAd(desiredFormat);

			try {

				// An invalid format skips everything and returns null without reporting a miss.
				if (reqType != AFFlatAdTypeInvalid) {
					if (matchingInStreamAds == null)
						return null;

					// Falls back on the previous ads
					if ((matchingInStreamAds.get(zoneId) == null) || (matchingInStreamAds.get(zoneId).isEmpty())) {

						AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
						af_Log.d(CLASS_TAG, "refill in-stream ads");
						if (targetAdUnit != null) {
							matchingInStreamAds.put(zoneId, targetAdUnit.getInStreamAds());
						}
					}

					if ((matchingInStreamAds.get(zoneId) != null) && (!matchingInStreamAds.get(zoneId).isEmpty())) {
						Queue<Ad> ads = matchingInStreamAds
								.get(zoneId);

						// apply other constraints
						ads = applyCapping (ads, reqType);
						ads = filterInstalledApps (ads);

						if (ads != null) {

							// The loop breaks after the first ad of the right format, so one call
							// uses at most one ad.
							for (Ad ad : ads) {
								if (ad.isAdFormatOfType(reqType) == false) {
									continue;
								}

								// Cached bitmaps exist only when an image request for this app
								// already finished, for example one made for an earlier view of
								// the same app.
								Bitmap adIconBitmap = getAdImageBitmap(
										ad, ad.getApp().getIconURL());
								Bitmap adScreenShotBitmap = getAdImageBitmap(
										ad,
										ad.getApp().getScreenShotURLs()
												.get(0));

								// Create the basic sashimi
								sashimiView = new AFSashimiView(zoneId,
										currentContext, ad, sizeProvider);
								// Registered before the images arrive, so the in-stream listener
								// can find the view by app ID.
								activeSashimiViews.add(sashimiView);

								// Sets the texts
								sashimiView.setTitleText(ad.getApp()
										.getDisplayableTitle());
								sashimiView.setCategoryText(ad.getApp()
										.getCategory());
								sashimiView.setTaglineText(ad.getApp()
										.getTagline());
								// A null or "0" price shows the free-price text; any other value,
								// such as "0.99", is shown as given.
								String price = ad.getApp().getPrice();
								if ((price == null)
										|| (price
												.equalsIgnoreCase("0"))) {
									sashimiView.setPriceText(
											AFUtils.getFreePriceText());
								} else {
									sashimiView.setPriceText(price);
								}

								// Set the general click action details
								sashimiView.setAppDetails(
										ad.getApp().getId(),
										ad.getUid(),
										ad.getApp().getPkgName(),
										reqType, this);

								// add capping
								mDailyCappingData
										.addViewForFlatAdType(reqType);
								mDailyCappingData.addViewForApp(ad.getApp()
										.getId());
								mAllTimeCappingData
										.addViewForCampaign(ad.getUid());
								saveCapping();

								// With both images cached, the ad leaves the zone queue and is
								// marked as displayed now; otherwise requestAssetsForInStreamAd
								// takes it off the queue and parks it.
								if ((adIconBitmap != null)
										&& (adScreenShotBitmap != null)) {
									///////////////////////////////////////////////////
									// Remove from the in-stream ad array
									// so that no other in-stream ad can be shown
									// again
									///////////////////////////////////////////////////
									matchingInStreamAds.get(zoneId).remove(
											ad);

									displayedInStreamAds.add(ad);

									// The gm format shows no screenshot, so it gets only the icon.
									if (reqType == AFFlatAdTypeSashimi_gm) {
										sashimiView.onAssetsReceived(
												adIconBitmap, null);
									} else {
										sashimiView.onAssetsReceived(
												adIconBitmap,
												adScreenShotBitmap);
									}

									handleMissedOpportunitiesWithResult (true,
											"sashimiViewForFormat");

								} else {

									/////////////// Download images and
									// display them as the callback completion
									requestAssetsForInStreamAd(zoneId, ad);

									// Reported as a miss until the listener delivers the images
									// and reports the success.
									handleMissedOpportunitiesWithResult (false,
											"sashimiViewForFormat");

								}

								break;
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(CLASS_TAG,
						"exception in sashimiViewForFormat: " + e.toString(),
						e);
				sashimiView = null;
			}

			return sashimiView;
		}
	}

	// #pragma mark - View Subclasses
    @Override
    public AFAdSDKSashimiView sashimiViewForSubclass(String zoneId,
			Class<?> sashimiClass,
			AFAdSizeProvider sizeProvider, Context currentContext) {

		// Same flow as sashimiViewForFormat, but the view is built by reflection from
		// sashimiClass, and ads are always chosen and capped as the c format. Himono is tracked as
		// its own type for click details and capping only after the ad has been chosen.
		synchronized (this) {

			AFAdSDKSashimiView sashimiView = null;

			try {
				// Needs a public constructor taking String, Context, Ad and AFAdSizeProvider;
				// without one getConstructor throws, the catch below logs it and null is returned.
				Constructor<?> ctor = sashimiClass.getConstructor(String.class, Context.class, Ad.class, AFAdSizeProvider.class);
				if (ctor != null) {

					if (matchingInStreamAds == null)
						return null;

					// Falls back on the previous ads
					if ((matchingInStreamAds.get(zoneId) == null) || (matchingInStreamAds.get(zoneId).isEmpty())) {
	
						AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
						af_Log.d(CLASS_TAG, "refill in-stream ads");
						if (targetAdUnit != null) {
							matchingInStreamAds.put(zoneId, targetAdUnit.getInStreamAds());
						}
					}

					if ((matchingInStreamAds.get(zoneId) != null) && (!matchingInStreamAds.get(zoneId).isEmpty())) {
						Queue<Ad> ads = matchingInStreamAds
								.get(zoneId);

						// apply other constraints
						ads = applyCapping (ads, AFFlatAdTypeSashimi_c);
						ads = filterInstalledApps (ads);


						if (ads != null) {

							// The type used for click details and view counts starts as the c
							// format and changes only for the himono class below.
							AFFlatAdType reqType = AFFlatAdTypeSashimi_c;

							for (Ad ad : ads) {
								if (ad.isAdFormatOfType(AFFlatAdTypeSashimi_c) == false) {
									continue;
								}

								Bitmap adIconBitmap = getAdImageBitmap(
										ad, ad.getApp().getIconURL());
								Bitmap adScreenShotBitmap = getAdImageBitmap(
										ad,
										ad.getApp().getScreenShotURLs()
												.get(0));

								// Arguments are passed in the constructor's parameter order: zone
								// ID, context, ad, size provider.
								sashimiView = (AFAdSDKSashimiView) ctor.newInstance(zoneId, currentContext, ad, sizeProvider);

								activeSashimiViews.add(sashimiView);

								// Sets the texts
								sashimiView.setTitleText(ad.getApp()
										.getDisplayableTitle());
								sashimiView.setCategoryText(ad.getApp()
										.getCategory());
								sashimiView.setTaglineText(ad.getApp()
										.getTagline());
								String price = ad.getApp().getPrice();
								if ((price == null)
										|| (price
										.equalsIgnoreCase("0"))) {
									sashimiView.setPriceText(
											AFUtils.getFreePriceText());
								} else {
									sashimiView.setPriceText(price);
								}

								// Himono views are tracked as their own ad type
								if (sashimiClass.getName().equals("com.norvinex.adUnitJAR.display.AFHimonoSashimiView")) {
									// Matched on the fully qualified class name, so a subclass of
									// that view keeps the c type.
									reqType = AFFlatAdTypeHimono;
								}

								// Set the general click action details
								sashimiView.setAppDetails(
										ad.getApp().getId(),
										ad.getUid(),
										ad.getApp().getPkgName(),
										reqType, this);

								// add capping
								mDailyCappingData
										.addViewForFlatAdType(reqType);
								mDailyCappingData.addViewForApp(ad.getApp()
										.getId());
								mAllTimeCappingData
										.addViewForCampaign(ad.getUid());
								saveCapping();

								// Unlike the gm format in sashimiViewForFormat, a subclass view
								// always gets both images.
								if ((adIconBitmap != null)
										&& (adScreenShotBitmap != null)) {
									///////////////////////////////////////////////////
									// Remove from the in-stream ad array
									// so that no other in-stream ad can be shown
									// again
									///////////////////////////////////////////////////
									matchingInStreamAds.get(zoneId).remove(
											ad);

									displayedInStreamAds.add(ad);

									sashimiView.onAssetsReceived(
											adIconBitmap,
											adScreenShotBitmap);

									handleMissedOpportunitiesWithResult (true,
											"sashimiViewForSubclass");

								} else {

									/////////////// Download images and
									// display them as the callback completion
									requestAssetsForInStreamAd(zoneId, ad);

									handleMissedOpportunitiesWithResult (false,
											"sashimiViewForSubclass");

								}

								break;
							}

							if (sashimiView == null) {
								af_Log.d(CLASS_TAG, "sashimiViewForSubclass: no ad found for AFFlatAdType.AFFlatAdTypeSashimi_c");
							}
						} else {

							af_Log.d(CLASS_TAG, "sashimiViewForSubclass: no ad found for AFFlatAdType.AFFlatAdTypeSashimi_c");

						}
					}
				} else {
					af_Log.d(CLASS_TAG, "sashimiViewForSubclass: constructor not found");
				}
			} catch (Exception e) {
				af_Log.d(CLASS_TAG, "sashimiViewForSubclass: exception: " + e.toString(), e);
				sashimiView = null;
			}

			return sashimiView;
		}

	}

	@Override
    public void releaseSashimiView (AFAdSDKSashimiView sashimiView_p) {
		// A null view is ignored before any lock is taken.
		if (sashimiView_p == null) {
			return;
		}

		synchronized (this) {

			try {

				// The released view itself leaves activeSashimiViews. Dismissal is tracked, then the view is
				// finished and cleaned up. Images are flushed only if the ad was displayed
				// in-stream. Any exception is swallowed.
				long appId = sashimiView_p.getAdAppId();
				Ad adInternal = null;

				AFAdSDKSashimiView view2Release = null;
				// Compared by identity, so only this exact view leaves the list; a view that was
				// never registered skips the removal but is still dismissed and cleaned up.
				for (AFAdSDKSashimiView sv : activeSashimiViews) {
					if (sv == sashimiView_p) {
						view2Release = sv;
					}
				}
				if (view2Release != null) {

					af_Log.d (CLASS_TAG, "release view for AppID " + appId);

					activeSashimiViews.remove(view2Release);

				}

				// The dismissal is tracked before finish and internalCleanup, the order this code
				// keeps.
				sashimiView_p.trackDismissal (false);

                sashimiView_p.finish();

                sashimiView_p.internalCleanup();

				// The last matching entry wins, so if two displayed ads share an app, one entry
				// goes and flushAdImageBitmaps still finds the other and keeps the images.
				for (Ad ad : displayedInStreamAds) {
					if (ad.getApp().getId() == appId) {
						adInternal = ad;
					}
				}

				if (adInternal != null) {

					af_Log.d (CLASS_TAG, "release in-stream ad assets for AppID " + appId);

					displayedInStreamAds.remove (adInternal);

					flushAdImageBitmaps (appId);

				}
			} catch (Exception e) {
			}

		}
	}

	// #pragma mark - Native Ads Management

	///////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	//////////////////// numberOfNativeAdsAvailable: ///////////////////////
	//
	//
	//
	// Returns the number of ads available:
	// 0: no ad
	// 1..n: at least n native ads ready to be displayed

	@Override
    public int numberOfNativeAdsAvailable (String zoneId) {
		// Counts native ads for the zone that pass capping and the installed-app filter, refilling
		// the zone's queue from its ad unit when empty. Without a payload the count is 0, and the
		// result is always reported as a success or a miss.
		int nbOfAds = 0;

		synchronized (this) {
			// If we've got any Ads in any of our queue
			// And the parsing has gone alright
			if (adPayload != null) {

				// Falls back on the previous ads
				if ((matchingNativeAds.get (zoneId) == null) || (matchingNativeAds.get
						(zoneId).isEmpty())) {

					// A zone with no ad unit leaves its entry as it was; a null queue then passes
					// through capping and filtering as null and counts 0.
					AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
					af_Log.d(CLASS_TAG, "refill native ads");
					if (targetAdUnit != null) {
						matchingNativeAds.put(zoneId, targetAdUnit.getNativeAds());
					}
				}

				AFFlatAdType reqType = AFFlatAdTypeNative;
				Queue<Ad> ads = matchingNativeAds
						.get(zoneId);

				// apply other constraints
				ads = applyCapping(ads, reqType);
				ads = filterInstalledApps(ads);

				if (ads != null) {
					for (Ad ad : ads) {

						if (ad.isAdFormatOfType(reqType) == true) {
							nbOfAds++;
						}
					}
				}

			}

			// Reported even when there is no payload, so a zero count schedules a miss report.
			handleMissedOpportunitiesWithResult (nbOfAds > 0, "numberOfNativeAdsAvailable");

		}

		return nbOfAds;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////// nativeAd: ///////////////////////
	//
	//
	//
	// Returns a native Ad ready to be inserted in your own UI
	// A nil result means there is no ad available

	@Override
    public AFNativeAd nativeAd (String zoneId, Context currentContext) {

		// Returns an AFNativeAd for the first native ad that passes capping and filtering, sets
		// its price and click details, counts its views and takes it off the zone's queue at once,
		// since native ads have no image step here. Returns null when nothing matches or on any
		// exception.
		synchronized (this) {

			AFNativeAd nativeAd = null;

			try {

				// Falls back on the previous ads
				if ((matchingNativeAds.get(zoneId) == null) || (matchingNativeAds.get
						(zoneId).isEmpty())) {

					AdUnit targetAdUnit = this.getAdUnitForZone(zoneId);
					af_Log.d(CLASS_TAG, "refill native ads");
					if (targetAdUnit != null) {
						matchingNativeAds.put(zoneId, targetAdUnit.getNativeAds());
					}
				}

				// Capping and filtering work on a copy when enabled, so the chosen ad is removed
				// from the zone's real queue explicitly below.
				AFFlatAdType reqType = AFFlatAdTypeNative;
				Queue<Ad> ads = matchingNativeAds
						.get(zoneId);

				// apply other constraints
				ads = applyCapping(ads, reqType);
				ads = filterInstalledApps(ads);

				if (ads != null) {

					for (Ad ad : ads) {
						if (ad.isAdFormatOfType(reqType) == false) {
							continue;
						}

						// Create the basic native ad
						nativeAd = new AFNativeAd(zoneId, currentContext, ad);

						// Sets the texts
						String price = ad.getApp().getPrice();
						if ((price == null)
								|| (price
								.equalsIgnoreCase("0"))) {
							nativeAd.setPriceText(
									AFUtils.getFreePriceText());
						} else {
							nativeAd.setPriceText(price);
						}

						// Set the general click action details
						nativeAd.setAppDetails(
								ad.getApp().getId(),
								ad.getUid(),
								ad.getApp().getPkgName(),
								reqType, this);

						// add capping
						mDailyCappingData
								.addViewForFlatAdType(reqType);
						mDailyCappingData.addViewForApp(ad.getApp()
								.getId());
						mAllTimeCappingData
								.addViewForCampaign(ad.getUid());
						saveCapping();

						///////////////////////////////////////////////////
						// Remove from the native ad array
						// so that no other native ad can be shown
						// again
						///////////////////////////////////////////////////
						matchingNativeAds.get(zoneId).remove(
								ad);

						// Only a successful pick is reported; finding no ad logs and reports
						// nothing.
						handleMissedOpportunitiesWithResult (true,
								"nativeAd");

						break;
					}
				}

				if (nativeAd == null) {

					af_Log.d(CLASS_TAG, "nativeAd: no ad found for AFFlatAdType.AFFlatAdTypeNative");

				}
			} catch (Exception e) {
				af_Log.d(CLASS_TAG, "nativeAd: exception: " + e.toString());
				nativeAd = null;
			}

			return nativeAd;
		}
	}

	@Override
    public void registerContext (Context appCtx_p) {
		// Keyed by the simple class name, so a second context of the same class replaces the
		// first; unRegisterContext removes by the same key whichever instance is stored.
		String simpleName = appCtx_p.getClass().getSimpleName();

		m_appContexts.put(simpleName, appCtx_p);
	}

	@Override
	public void unRegisterContext(Context appCtx_p) {
		String simpleName = appCtx_p.getClass().getSimpleName();

		m_appContexts.remove(simpleName);
	}

	/**
	 * Returns null for a name never registered or already removed.
	 */
	@Override
	public Context getContext(String simpleName_p) {
		Context appCtx = null;

		try {

			appCtx = m_appContexts.get(simpleName_p);

		} catch (Exception e) {
		}

		return appCtx;
	}

	// capping
	public boolean isCappingEnabled () {
		return mIsCappingEnabled;
	}

	/**
	 * Also turns the installed-app filter back on, since filterInstalledApps reads the same flag.
	 */
	public void enableCapping () {
		mIsCappingEnabled = true;
	}

	/**
	 * Also turns off the installed-app filter; setDebugModeEnabled changes the flag too.
	 */
	public void disableCapping () {
		mIsCappingEnabled = false;
	}

	/**
	 * Clears both the daily and all-time counts and saves them, so the stored file does not
	 * restore old views.
	 */
	public void resetCapping () {
		mDailyCappingData.reset();
		mAllTimeCappingData.reset();
		saveCapping();
	}

	// missed opportunities
	public boolean areMissedOpportunitiesEnabled () {
		return mAreMissedOpportunitiesTracked;
	}

	public void enableMissedOpportunities () {
		mAreMissedOpportunitiesTracked = true;
	}

	public void disableMissedOpportunities() {
		mAreMissedOpportunitiesTracked = false;
	}

	/**
	 * Forwards a caller-chosen event code with an empty detail string, only when JNI features are
	 * enabled.
	 */
	public void reportSDKEventToJNI (int event_p) {
		if (jniFeaturesEnabled) {
			afadunitnative.onSdkEvent (event_p, "");
		}
	}

	// extended features for libs (JNI...)
	public void extEnableJNIFeatures () {
		af_Log.d (CLASS_TAG, "enable JNI features");

		jniFeaturesEnabled = true;
	}

	public void extSetAppId (String appId_p) {
		setAppId (appId_p);
	}

	/**
	 * "0" in any case means false and any other text means true; a null argument throws before the
	 * setter runs.
	 */
	public void extSetDebugModeEnabled (String debugModeEnabled_p) {
		setDebugModeEnabled ((debugModeEnabled_p.equalsIgnoreCase("0")) ? false : true);
	}

	public void extPrepare () {
		prepare (mContext);
	}

	public String extGetUserValue () {
		return mExtUserValue;
	}

	public void extSetUserValue (String value_p) {
		mExtUserValue = value_p;
	}

	/**
	 * Returns 1 for true and 0 for false.
	 */
	public Integer extAreAdsLoaded () {
		return (areAdsLoaded() != true) ? 0 : 1;
	}

	public Integer extIsModalAdDisplayingNow () {
		return (isModalAdDisplayingNow() != true) ? 0 : 1;
	}

	/**
	 * Type names are matched ignoring case, e.g. "afadsdkmodaltypesushi" works; an unknown name
	 * gives 0 without reporting an opportunity.
	 */
	public Integer extIsAModalAdOfTypeAvailable (String zoneId_p, String typeName_p) {
		synchronized (this) {
			Integer result = 0;

			if (typeName_p.equalsIgnoreCase("AFAdSDKModalTypeSushi")) {
				result = (isAModalAdOfTypeAvailable(zoneId_p, AFAdSDKModalTypeSushi) != true) ? 0 : 1;
			} else if (typeName_p.equalsIgnoreCase("AFAdSDKModalTypeUraMaki")) {
				result = (isAModalAdOfTypeAvailable(zoneId_p, AFAdSDKModalTypeUraMaki) != true) ? 0 : 1;
			}           
			  
			return result;
		}
	}

	/**
	 * Result codes: 0 means the request was made, which may still mean the ad is waiting for
	 * images; -2 not initialized or no context; -3 offline; -5 no ad of that type; -6 unknown type
	 * name; -7 a modal already showing; -1 any other exception, such as AFNoAdException.
	 */
	public Integer extRequestModalAd (String zoneId_p, String typeName_p) {
		synchronized (this) {
			Integer result = 0;

			if ( (isInitialized() == true) && (mContext != null) ) {
				if (AFNetwork.checkInternetConnection(mContext)) {
					try {
						if (typeName_p.equalsIgnoreCase("AFAdSDKModalTypeSushi")) {
							// Availability is checked first, so a missing ad gives -5 instead of
							// the exception requestModalAd would throw.
							if (isAModalAdOfTypeAvailable(zoneId_p, AFAdSDKModalTypeSushi) == true) {
								requestModalAd (zoneId_p, AFAdSDKModalTypeSushi, mContext);
								result = 0;
							} else {
								result = -5;
							}
						} else if (typeName_p.equalsIgnoreCase("AFAdSDKModalTypeUraMaki")) {
							if (isAModalAdOfTypeAvailable(zoneId_p, AFAdSDKModalTypeUraMaki) == true) {
								requestModalAd (zoneId_p, AFAdSDKModalTypeUraMaki, mContext);
								result = 0;
							} else {
								result = -5;
							}
						} else {
							result = -6; // bad call
						}           

					} catch (AfAdRequestBadCallException e) {
						result = -6;
					} catch (AFAdAlreadyDisplayedException e) {
						result = -7;
					} catch (Exception e) {
						result = -1;
					}
				} else {
					result = -3;
				}
			} else {
				result = -2;
			}
			  
			return result;
		}
	}

	/**
	 * Runs on the Timer's own thread without taking the SDK lock; it drops the timer reference, so
	 * a later miss schedules a new timer, then records the global missed opportunity.
	 */
	class GlobalMissedOpportunityTimerTask extends TimerTask {

		DefaultAFAdSDK adSDK = DefaultAFAdSDK.this;

		@Override
		public void run() {
			if (adSDK.mGlobalMissedOpportunityTimer != null) {
				adSDK.mGlobalMissedOpportunityTimer.cancel();
				adSDK.mGlobalMissedOpportunityTimer = null;
			}
			adSDK.addGlobalMissedOpportunity();
		}
	}

	/**
	 * Retries the payload download from a timer; any exception, including AFNoInternetException
	 * when offline, is swallowed and the task just ends.
	 */
	public static class AdUnitDownloadTimerTask extends TimerTask
	{
		final DefaultAFAdSDK adSDK;

		public AdUnitDownloadTimerTask(DefaultAFAdSDK sdk)
		{
			this.adSDK = sdk;
		}

		@Override
		public void run()
		{
			try
			{
				this.adSDK.tryAdUnitDownload();
				return;
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Sends one event type's batch. Under the SDK lock it adds device fields and an "events" JSON
	 * array; the POST itself runs outside the lock. Only an "ACK" answer clears the batch and
	 * saves, so any other answer or no answer leaves it to be sent again. The sending flag is
	 * cleared afterwards, so the next publishEvents run can start another send.
	 */
	public static class sendAdEventsAsyncTask extends AsyncTask<String, Void, Void>
	{
		final DefaultAFAdSDK adSDK;

		public sendAdEventsAsyncTask(DefaultAFAdSDK sdk)
		{
			this.adSDK = sdk;
		}

		@Override
		protected Void doInBackground(String... keys)
		{
			try
			{
				ArrayList<NameValuePair> params = new ArrayList<>();
				List requestParams;
				synchronized (this.adSDK)
				{
					// The batch may have been cleared since publishEvents started this task, in
					// which case nothing is sent.
					if ((this.adSDK.mSendingEvents.get(keys[0]) == null) || (this.adSDK.mSendingEvents.get(keys[0]).isEmpty())) {
						return null;
					}
					// keys[0] is the event type, sent as sdktoken with the device fields.
					requestParams = this.adSDK.insertDeviceValues(keys[0], params);
					JSONArray eventsArray = new JSONArray();
					try
					{
						// Each event reports its age in seconds rather than an absolute time
						long now = System.currentTimeMillis() / 1000L;
						for (TrackedEvent event : this.adSDK.mSendingEvents.get(keys[0]))
						{
							JSONObject eventObject = new JSONObject();
							eventObject.put("e", event.getEventType());
							// Each event carries its age: a stored timestamp of 1000 and a current
							// time of 1090, both in seconds, give t = 90.
							eventObject.put("t", now - event.getTimestamp());
							eventObject.put("ta", event.getParameters().get("target_app_id"));
							eventObject.put("campaignid", event.getParameters().get("campaign_id"));
							eventObject.put("fmt", event.getParameters().get("ad_format"));
							eventsArray.put(eventObject);
						}
					}
					catch (Exception e)
					{
						af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception packaging ad event: " + e.toString());
					}
					// If building one event fails, the events built before it are still sent as a
					// partial array.
					requestParams.add(new BasicNameValuePair("events", eventsArray.toString()));
				}
				af_Log.d("AFAdSDK.DefaultAFAdSDK", "send ad events to webservice");
				// Sent outside the lock so trackEvent and the UI are not blocked during the
				// network call.
				String response = AFNetwork.postRequest(AFURL.onServer("https://events.example/ws/sdk/generic/v2/processevents.php"), requestParams);
				if ((response != null) && (!response.equals("ACK")))
				{
					af_Log.e("AFAdSDK.DefaultAFAdSDK", "webservice responded: " + response);
				}
				if ((response != null) && (response.equals("ACK")))
				{
					synchronized (this.adSDK)
					{
						try
						{
							// The batch is cleared and saved, so on the next run publishEvents
							// moves newer pending events of this type.
							this.adSDK.mSendingEvents.get(keys[0]).clear();
							this.adSDK.saveEvents();
							af_Log.d("AFAdSDK.DefaultAFAdSDK", "ad events sent successfully");
						}
						catch (Exception e)
						{
							af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception saving events: " + e.toString());
						}
					}
				}
				synchronized (this.adSDK)
				{
					this.adSDK.mIsSendingEventsNow = false;
				}
			}
			catch (RuntimeException e)
			{
				af_Log.e("AFAdSDK.DefaultAFAdSDK", "exception publishing ad events: " + e.toString());
			}
			return null;
		}
	}

	/**
	 * Reports the first install in mSendingAppInstalls with a GET request carrying its app ID, the
	 * device ID and "size;density". An "OK" answer moves it to the reported list unless its
	 * package is already there, removes it from sending and saves. Any other answer only clears
	 * the sending flag, so verifyAppInstalls sends the same install on its next run.
	 */
	public static class sendAppInstallsAsyncTask extends AsyncTask<Object, Void, Void> {
		private static final String CLASS_TAG = "AFAdSDK.DefaultAFAdSDK";

		final DefaultAFAdSDK sdk;

		public sendAppInstallsAsyncTask(DefaultAFAdSDK sdk) {
			super();
			this.sdk = sdk;
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				// Here deviceType holds the density bucket and deviceSize the phone or tablet
				// value; the names are used as they stand.
				String deviceType = "ldpi";
				String deviceSize = "phone";

				try {
					WindowManager windowManager = (WindowManager)sdk.mContext.getSystemService(Context.WINDOW_SERVICE);
					if (windowManager == null) {
						throw new Exception();
					}
					Display display = windowManager.getDefaultDisplay();
					if (display == null) {
						throw new Exception();
					}
					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);

					switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						deviceType = "ldpi";
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						deviceType = "mdpi";
						break;
					case DisplayMetrics.DENSITY_HIGH:
						deviceType = "hdpi";
						break;
					case DisplayMetrics.DENSITY_TV:
						deviceType = "tv";
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						deviceType = "xhdpi";
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						deviceType = "xxhdpi";
						break;
					case DisplayMetrics.DENSITY_400:
						deviceType = "400";
						break;
					case DisplayMetrics.DENSITY_XXXHIGH:
						deviceType = "xxxhdpi";
						break;
					default:
						deviceType = "ldpi";
						break;
					}

					// Same diagonal rule as generateURL: at least 6.5 inches with landscape ads
					// allowed gives "tablet"; any failure gives "phone".
					double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
					double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
					Double screenInches = Math.sqrt(x+y);

					if (screenInches >= 6.5 && AFUtils.areLandscapeAdsAllowed()) {
						deviceSize = "tablet";
					} else {
						deviceSize = "phone";
					}

				} catch (Exception e) {
					deviceSize = "phone";
				}
				String theAddress;
				synchronized (this) {
					if (sdk.mSendingAppInstalls == null) {
						return null;
					}
					if (sdk.mSendingAppInstalls.isEmpty()) {
						return null;
					}
					// d_n puts size before density, e.g. "phone;xxhdpi", the same order
					// insertDeviceValues sends.
					theAddress = "http://tracker.example/callback.php?source=appsfiresdk&auto=1&appid=" + sdk.mSendingAppInstalls.get(0).getAppId() + "&idfa=" + sdk.mDeviceUUID + "&d_n=" + deviceSize + ";" + deviceType;
				}
				af_Log.e(CLASS_TAG, "send app install to webservice");
				String result = af_Network.getRequest(AFURL.onServer(theAddress));
				if (result != null) {
					if (!result.equals("OK")) {
						af_Log.e(CLASS_TAG, "webservice responded: " + result);
					}
				}
				// Only the exact text "OK" counts as success; anything else, or no answer, leaves
				// the install in the sending list.
				if (result != null && result.equals("OK")) {
					synchronized (this) {
						boolean found = false;
						for (int i = 0; !found && i < sdk.mReportedAppInstalls.size(); i++) {
							try {
								if (sdk.mReportedAppInstalls.get(i).getAppPackageName().equals(sdk.mSendingAppInstalls.get(0).getAppPackageName())) {
									found = true;
								}
							} catch (Exception e) {
								// do nothing
							}
						}
						if (!found) {
							sdk.mReportedAppInstalls.add(sdk.mSendingAppInstalls.get(0));
						}
						// Removed only after success, so the install at index 0 is the one this
						// run sent.
						sdk.mSendingAppInstalls.remove(0);
						sdk.saveEvents();
						sdk.mIsSendingAppInstalls = false;
						af_Log.e(CLASS_TAG, "app installs sent successfully");
					}
				} else {
					synchronized (this) {
						// The install stays in the sending list, and clearing the flag lets the
						// next verifyAppInstalls run send it again.
						sdk.mIsSendingAppInstalls = false;
						af_Log.e(CLASS_TAG, "error sending app installs, will retry");
					}
				}
				return null;
			} catch (RuntimeException e) {
				af_Log.e(CLASS_TAG, "exception publishing app install: " + e.toString());
				return null;
			}
		}
	}
}
