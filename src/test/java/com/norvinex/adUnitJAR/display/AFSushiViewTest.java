/*
 * Builds an AFSushiView directly, as the SDK does when it shows a modal ad. It checks that the
 * close cross is drawn, that a tap on the action button opens the store and removes the view, and
 * that a tap on the close button removes it too. The view reports to an AdEventsRecorder passed in
 * and to the SDK delegate set in setUp.
 */
package com.norvinex.adUnitJAR.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Sushi modal ad. */
@RunWith(RobolectricTestRunner.class)
public class AFSushiViewTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	AdEventsRecorder events = new AdEventsRecorder();
	List<String> sdkCalls = new ArrayList<String>();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		// The view is never given this SDK, yet its callbacks reach this delegate, as the last
		// assertion shows.
		AdUnitServer.freshSdk().setEventsDelegate(AdUnitServer.recorder(sdkCalls));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the ad over the activity as the SDK does. */
	AFSushiView show() {
		// Ad 77 of app 4242 tagged modal, with a 64 by 64 icon and a 480 by 800 screenshot.
		AFSushiView view = new AFSushiView("zone1", activity, new Gson().fromJson(server.ad(77, 4242, "modal"), Ad.class),
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), events);
		// -1 by -1 is MATCH_PARENT both ways and 81 is Gravity.BOTTOM | CENTER_HORIZONTAL; idling
		// afterwards lets layout run so the button rects have positions.
		activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1, 81));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	static void tap(AFSushiView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapOpensTheStoreAndTheCrossCloses() {
		AFSushiView view = show();
		Bitmap cross = view.m_closeButtonNormalImage.getBitmap();
		int drawn = 0;
		for (int x = 0; x < cross.getWidth(); x++)
			for (int y = 0; y < cross.getHeight(); y++)
				if (Color.alpha(cross.getPixel(x, y)) != 0)
					drawn++;
		assertTrue("close cross drawn", drawn > 0);
		// Taps the centre of the action button rect computed during layout.
		tap(view, view.m_rcActionButton.centerX(), view.m_rcActionButton.centerY());

		assertEquals("market://details?id=com.example.app4242", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(server.clicks.get(0).endsWith("sdktoken=zone1&ta=4242&campaignid=77&fmt=8&pkg=com.example.app4242"));
		// Each recorded event carries the zone, the type code, the app, the campaign and format 8.
		assertEquals(Arrays.asList("zone1 101 ta=4242 c=77 fmt=8", "zone1 107 ta=4242 c=77 fmt=8"), events.events);
		assertNull(view.getParent());

		AFSushiView second = show();
		// A tap on the close button records 102 and finishes the ad, as finishedAds shows for both
		// views.
		tap(second, second.m_rcCloseButton.centerX(), second.m_rcCloseButton.centerY());
		assertEquals("zone1 102 ta=4242 c=77 fmt=8", events.events.get(2));
		assertNull(second.getParent());
		assertEquals(Arrays.asList(4242L, 4242L), events.finishedAds);
		// Both displays report PreDisplay and Displayed; only the first, ended by the action
		// button, reports Clicked and LeaveApplication before Dismissed.
		assertEquals(Arrays.asList("onModalAdPreDisplay", "onModalAdDisplayed", "onModalAdClicked", "onLeaveApplication",
				"onModalAdDismissed", "onModalAdPreDisplay", "onModalAdDisplayed", "onModalAdDismissed"), sdkCalls);
	}
}
