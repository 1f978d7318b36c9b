package com.norvinex.adUnitJAR.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AFUraMakiViewTest {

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

	/** Shows the ad, waits for its icon colour and draws a frame after the intro, as the screen would. */
	AFUraMakiView show() throws InterruptedException {
		AFUraMakiView view = new AFUraMakiView("zone2", activity, AdClickServer.ad("modal_um"),
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), null, server);
		activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1, 81));
		for (int i = 0; (i < 500) && !view.m_bReady; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	static void tap(AFUraMakiView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void tapOpensTheStoreAndTheAppCaptureCloses() throws Exception {
		AFUraMakiView view = show();
		tap(view, view.m_rcActionButton.centerX(), view.m_rcActionButton.centerY());

		assertEquals("market://details?id=com.example.rocket", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("zone2 101 ta=4242 c=77 fmt=9", "zone2 107 ta=4242 c=77 fmt=9"), server.events);
		assertNull(view.getParent());

		AFUraMakiView second = show();
		tap(second, second.m_rcAppScreenGrab.centerX(), second.m_rcAppScreenGrab.centerY());
		assertEquals("zone2 102 ta=4242 c=77 fmt=9", server.events.get(2));
		assertNull(second.getParent());
		assertEquals(Arrays.asList(4242L, 4242L), server.finishedAds);
		assertEquals(Arrays.asList("onModalAdPreDisplay", "onModalAdClicked", "onLeaveApplication", "onModalAdPreDismiss",
				"onModalAdDismissed", "onModalAdPreDisplay", "onModalAdPreDismiss", "onModalAdDismissed"), server.delegateCalls);
	}
}
