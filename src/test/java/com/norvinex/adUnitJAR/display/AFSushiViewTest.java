package com.norvinex.adUnitJAR.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AFSushiViewTest {

	AdClickServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new AdClickServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AFSushiView show() {
		AFSushiView view = new AFSushiView("zone1", activity, AdClickServer.ad("modal"),
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), server);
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
	public void tapOpensTheStoreAndTheCrossCloses() {
		AFSushiView view = show();
		assertTrue(view.getWidth() > 0);
		tap(view, view.m_rcActionButton.centerX(), view.m_rcActionButton.centerY());

		assertEquals("market://details?id=com.example.rocket", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(server.clicks.get(0), server.clicks.get(0).contains("sdktoken=zone1&ta=4242&campaignid=77&fmt=8&pkg=com.example.rocket"));
		assertEquals(Arrays.asList("zone1 101 ta=4242 c=77 fmt=8", "zone1 107 ta=4242 c=77 fmt=8"), server.events);
		assertNull(view.getParent());

		AFSushiView second = show();
		tap(second, second.m_rcCloseButton.centerX(), second.m_rcCloseButton.centerY());
		assertEquals("zone1 102 ta=4242 c=77 fmt=8", server.events.get(2));
		assertNull(second.getParent());
		assertEquals(Arrays.asList(4242L, 4242L), server.finishedAds);
		assertEquals(Arrays.asList("onModalAdPreDisplay", "onModalAdDisplayed", "onModalAdClicked", "onLeaveApplication",
				"onModalAdDismissed", "onModalAdPreDisplay", "onModalAdDisplayed", "onModalAdDismissed"), server.delegateCalls);
	}
}
