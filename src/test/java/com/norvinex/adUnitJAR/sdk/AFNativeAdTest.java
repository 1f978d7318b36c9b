/*
 * Drives AFNativeAd against a plain View that stands in for the app's own ad layout. It covers the
 * texts and price the ad exposes, and the impression recorded once the view is on screen. It also
 * covers the click that opens the store, the impression checks that stop while the view is out of
 * the window and resume when it returns, and the loading spinner that must go away when the click
 * request fails. Events land in an AdEventsRecorder passed to setAppDetails.
 */
package com.norvinex.adUnitJAR.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norvinex.adUnitJAR.AdUnitServer;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.display.AdEventsRecorder;
import com.norvinex.adUnitJAR.utils.AFURL;
import com.norvinex.adUnitJAR.utils.AFUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The native ad. */
@RunWith(RobolectricTestRunner.class)
public class AFNativeAdTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	AdEventsRecorder events = new AdEventsRecorder();
	List<String> sdkCalls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AdUnitServer.freshSdk().setEventsDelegate(AdUnitServer.recorder(sdkCalls));
	}

	@Test
	public void theAppsViewCountsOneImpressionAndItsTapOpensTheStore() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Ad 77 of app 4242 tagged native, for zone4.
		AFNativeAd nativeAd = new AFNativeAd("zone4", activity, new Gson().fromJson(server.ad(77, 4242, "native"), Ad.class));
		// Sets the ids the events are reported with; the recorder stands in for event tracking.
		nativeAd.setAppDetails(4242, 77, "com.example.app4242", Ad.AFFlatAdType.AFFlatAdTypeNative, events);
		nativeAd.setPriceText(AFUtils.getFreePriceText());
		List<AFNativeAd> clicked = new ArrayList<AFNativeAd>();
		nativeAd.setOnClickListener(clicked::add);
		assertEquals("App 4242", nativeAd.getAppName());
		assertEquals("Fly", nativeAd.getAppTagline());
		assertEquals(server.base + "/img/icon4242.png", nativeAd.getIconURL());
		assertTrue(nativeAd.isFree());
		assertEquals("FREE", nativeAd.getPriceText());
		assertEquals(4.5, nativeAd.getStarRating(), 0.0);
		assertEquals("DOWNLOAD", nativeAd.getCallToActionButtonText());

		// the app's own layout for the ad, on screen
		View adLayout = new View(activity);
		// A 200 by 100 content view, so the registered view has a size and can count as shown.
		activity.setContentView(adLayout, new FrameLayout.LayoutParams(200, 100));
		shadowOf(Looper.getMainLooper()).idle();
		// Registering records event 106 at once and, after a timed check, event 100, hence the
		// wait for two events.
		nativeAd.registerViewForInteraction(adLayout);
		AdUnitServer.waitFor("the impression", () -> events.events.size() >= 2);
		assertEquals("zone4 100 ta=4242 c=77 fmt=13", events.events.get(1));
		// A second report adds nothing: the final list holds a single 100.
		nativeAd.reportImpression();
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (50, 50) is enough to count as a tap here.
		adLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		nativeAd.registerViewForInteraction(null);

		assertEquals(Arrays.asList("zone4 106 ta=4242 c=77 fmt=13", "zone4 100 ta=4242 c=77 fmt=13",
				"zone4 101 ta=4242 c=77 fmt=13"), events.events);
		assertEquals(Arrays.asList(nativeAd), clicked);
		// Only the click reaches the SDK delegate; the impression does not.
		assertEquals(Arrays.asList("onNativeAdClicked", "onLeaveApplication"), sdkCalls);
		assertEquals("market://details?id=com.example.app4242", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aViewOutOfTheWindowIsCheckedAgainOnlyOnceItIsBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFNativeAd nativeAd = new AFNativeAd("zone4", activity, new Gson().fromJson(server.ad(77, 4242, "native"), Ad.class));
		nativeAd.setAppDetails(4242, 77, "com.example.app4242", Ad.AFFlatAdType.AFFlatAdTypeNative, events);
		FrameLayout content = new FrameLayout(activity);
		activity.setContentView(content);
		// not yet shown: no height
		View adLayout = new View(activity);
		// Zero height keeps the view from counting as shown.
		content.addView(adLayout, new FrameLayout.LayoutParams(200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		nativeAd.registerViewForInteraction(adLayout);

		// the screen drops the view without unregistering it
		content.removeView(adLayout);
		// Polls until the ad drops its impression timer, reading the field while holding the ad's
		// monitor.
		AdUnitServer.waitFor("the checks to stop", () -> {
			synchronized (nativeAd) {
				return nativeAd.m_impressionCheckTimer == null;
			}
		});
		// Back in the window with a height of 100, the view is checked again and its impression
		// arrives.
		content.addView(adLayout, new FrameLayout.LayoutParams(200, 100));
		shadowOf(Looper.getMainLooper()).idle();
		AdUnitServer.waitFor("the impression", () -> events.events.contains("zone4 100 ta=4242 c=77 fmt=13"));
		nativeAd.registerViewForInteraction(null);
	}

	@Test
	public void aTapWhoseClickRequestFailsTakesTheSpinnerAway() throws Exception {
		// Points the requests made through AFURL at this address, so the click request made on the
		// tap fails.
		System.setProperty(AFURL.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing answers there
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFNativeAd nativeAd = new AFNativeAd("zone4", activity, new Gson().fromJson(server.ad(77, 4242, "native"), Ad.class));
		nativeAd.setAppDetails(4242, 77, "com.example.app4242", Ad.AFFlatAdType.AFFlatAdTypeNative, events);
		View adLayout = new View(activity);
		activity.setContentView(adLayout, new FrameLayout.LayoutParams(200, 100));
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
		// Number of decor view children before the tap; any spinner added over the window must be
		// gone again by the end.
		int windowViews = window.getChildCount();

		nativeAd.registerViewForInteraction(adLayout);
		List<View> viewClicks = new ArrayList<View>();
		// The app's own listener, set after registering; the last assertion checks that it runs
		// exactly once for the tap.
		adLayout.setOnClickListener(viewClicks::add);
		long now = SystemClock.uptimeMillis();
		adLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		adLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		nativeAd.registerViewForInteraction(null);

		assertEquals("the loading spinner is still over the window", windowViews, window.getChildCount());
		// A failed click request opens no store page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("the app's own click handler runs once", Arrays.asList(adLayout), viewClicks);
	}
}
