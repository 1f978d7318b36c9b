/*
 * Builds an AFUraMakiView directly with no screenshot and waits until it is ready and past its
 * intro. It checks that a tap on the action button opens the store, that a tap on the app capture
 * closes the view, and that a tap before any frame is drawn does nothing. Callbacks land in an
 * AdEventsRecorder and in the delegate set in setUp.
 */
package com.norvinex.adUnitJAR.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norvinex.adUnitJAR.AdUnitServer;
import com.norvinex.adUnitJAR.adUnit.Ad;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UraMaki modal ad. */
@RunWith(RobolectricTestRunner.class)
public class AFUraMakiViewTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	AdEventsRecorder events = new AdEventsRecorder();
	List<String> sdkCalls = new ArrayList<String>();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		AdUnitServer.freshSdk().setEventsDelegate(AdUnitServer.recorder(sdkCalls));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the ad as the SDK does, waits for its icon colour and draws a frame after the intro, as the screen would. */
	AFUraMakiView show() throws InterruptedException {
		// Ad 77 of app 4242 tagged modal_um, with a 64 by 64 icon and null for the screenshot.
		AFUraMakiView view = new AFUraMakiView("zone2", activity, new Gson().fromJson(server.ad(77, 4242, "modal_um"), Ad.class),
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), null, events);
		activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1, 81));
		// Polls until m_bReady is set, once the icon's colour is known.
		AdUnitServer.waitFor("the icon's colour", () -> view.m_bReady);
		// Advances the main looper clock by 1600 ms so the intro finishes before the frame is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// Drawing one frame is what lets taps through, as the last test shows.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	static void tap(AFUraMakiView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// 500 ms of looper time lets the dismissal run before the view's parent is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void tapOpensTheStoreAndTheAppCaptureCloses() throws Exception {
		AFUraMakiView view = show();
		tap(view, view.m_rcActionButton.centerX(), view.m_rcActionButton.centerY());

		assertEquals("market://details?id=com.example.app4242", shadowOf(activity).getNextStartedActivity().getDataString());
		// Format 9 here, against 8 for the Sushi view.
		assertEquals(Arrays.asList("zone2 101 ta=4242 c=77 fmt=9", "zone2 107 ta=4242 c=77 fmt=9"), events.events);
		assertNull(view.getParent());

		AFUraMakiView second = show();
		tap(second, second.m_rcAppScreenGrab.centerX(), second.m_rcAppScreenGrab.centerY());
		assertEquals("zone2 102 ta=4242 c=77 fmt=9", events.events.get(2));
		assertNull(second.getParent());
		assertEquals(Arrays.asList(4242L, 4242L), events.finishedAds);
		// Unlike the Sushi view, no onModalAdDisplayed is reported, and each dismissal is preceded
		// by onModalAdPreDismiss.
		assertEquals(Arrays.asList("onModalAdPreDisplay", "onModalAdClicked", "onLeaveApplication", "onModalAdPreDismiss",
				"onModalAdDismissed", "onModalAdPreDisplay", "onModalAdPreDismiss", "onModalAdDismissed"), sdkCalls);
	}

	@Test
	public void aTapBeforeTheFirstFrameIsDrawnIsIgnored() throws Exception {
		AFUraMakiView view = new AFUraMakiView("zone2", activity, new Gson().fromJson(server.ad(77, 4242, "modal_um"), Ad.class),
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), null, events);
		activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1, 81));
		// Lays the view out but never draws it.
		shadowOf(Looper.getMainLooper()).idle();

		tap(view, 10, 10);

		// No event is recorded and the view is still attached, so the tap at (10, 10) was not
		// handled.
		assertEquals(new ArrayList<String>(), events.events);
		assertNotNull(view.getParent());
	}
}
