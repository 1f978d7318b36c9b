/*
 * Shows an in-stream Sashimi view and a Himono banner on a real activity and taps each. It then
 * checks the banner delegate calls, the SDK delegate calls, the recorded click request and the
 * store pages opened. A second test lays a Sashimi view out only two pixels wide on its own thread
 * and checks that the layout returns. Both tests rely on AdUnitServer for the payload and on
 * showAndTap to mimic the screen.
 */
package com.norvinex.adUnitJAR.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norvinex.adUnitJAR.AdUnitServer;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKHimonoBannerView;
import com.norvinex.adUnitJAR.sdk.AFAdSDKHimonoBannerViewDelegate;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The in-stream Sashimi view and the Himono banner, as the SDK hands them out. */
@RunWith(RobolectricTestRunner.class)
public class AFSashimiViewTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	/** Lays the view out and draws it, as the screen would, then taps it. */
	static void showAndTap(View view) {
		// Idles the main looper first so pending layout runs and the view has a size;
		// Bitmap.createBitmap throws for a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap at (10, 10).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs the click work that the tap posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerAndInStreamViewShowTheirAdsAndOpenTheStore() throws Exception {
		server.payload = AdUnitServer.payload(AdUnitServer.zone("Z1", "{}", server.ad(11, 1, "ssm_c"), server.ad(12, 2, "ssm_ge")));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		List<String> sdkCalls = new ArrayList<String>();
		sdk.setEventsDelegate(AdUnitServer.recorder(sdkCalls));
		server.prepare(sdk, activity);
		FrameLayout screen = new FrameLayout(activity);
		activity.setContentView(screen);

		final List<String> bannerCalls = new ArrayList<String>();
		AFAdSDKHimonoBannerView banner = new AFAdSDKHimonoBannerView(activity, 320, 100);
		// Keeps the banner on the one ad that loadAd fetches.
		banner.setRefreshAutomatically(false);
		banner.setDelegate(new AFAdSDKHimonoBannerViewDelegate() {
			public void himonoBannerViewDidLoadAd(AFAdSDKHimonoBannerView b) {
				bannerCalls.add("loaded");
			}

			public void himonoBannerViewDidFailToLoadAd(AFAdSDKHimonoBannerView b, String error) {
				bannerCalls.add(error);
			}

			public void himonoBannerViewDidRecordClick(AFAdSDKHimonoBannerView b) {
				bannerCalls.add("clicked");
			}
		});
		// The banner gets a 320 by 100 slot, the size it was built for.
		screen.addView(banner, new FrameLayout.LayoutParams(320, 100));
		banner.loadAd("Z1");
		AdUnitServer.waitFor("the banner's ad", banner::isLoaded);
		assertTrue(banner.getChildAt(0) instanceof AFHimonoSashimiView);
		showAndTap(banner.getChildAt(0));

		// GraphicExtended takes the ssm_ge ad, 12 of app 2; the size provider asks for a height of
		// 160, which getHeight confirms after layout.
		AFAdSDKSashimiView sashimi = sdk.sashimiViewForFormat("Z1", AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatGraphicExtended, () -> {
			AFAdSDK.AFAdSize size = new AFAdSDK.AFAdSize();
			size.width = 320;
			size.height = 160;
			return size;
		}, activity);
		assertTrue(sashimi instanceof AFSashimiView);
		AdUnitServer.waitFor("the in-stream ad's images", () -> sashimi.getAdIconBitmap() != null);
		screen.addView(sashimi);
		showAndTap(sashimi);
		assertEquals(160, sashimi.getHeight());
		sdk.releaseSashimiView(sashimi);
		screen.removeView(banner);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("loaded", "clicked"), bannerCalls);
		// Read from the first click on, so calls made during prepare are left out: the banner
		// click, then the in-stream click, each followed by leaving the app.
		assertEquals(Arrays.asList("onInStreamAdClicked", "onLeaveApplication", "onInStreamAdClicked", "onLeaveApplication"),
				sdkCalls.subList(sdkCalls.indexOf("onInStreamAdClicked"), sdkCalls.size()));
		// The first click request is the banner's: app 1, ad 11, format 14.
		assertTrue(server.clicks.get(0).endsWith("sdktoken=Z1&ta=1&campaignid=11&fmt=14&pkg=com.example.app1"));
		// Robolectric returns started activities newest first, so the in-stream view's app 2 comes
		// before the banner's app 1.
		assertEquals("market://details?id=com.example.app2", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("market://details?id=com.example.app1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anInStreamViewLaidOutTwoPixelsWideFinishesItsLayout() throws Exception {
		server.payload = AdUnitServer.payload(AdUnitServer.zone("Z1", "{}", server.ad(12, 2, "ssm_ge")));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		server.prepare(sdk, activity);
		AFAdSDKSashimiView sashimi = sdk.sashimiViewForFormat("Z1", AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatGraphicExtended, null, activity);
		AdUnitServer.waitFor("the in-stream ad's images", () -> sashimi.getAdIconBitmap() != null);

		// Laid out on a thread of its own: Robolectric's test timeout cannot stop a busy loop on the main thread.
		Thread layout = new Thread(() -> sashimi.layout(0, 0, 2, 160));
		// A daemon thread cannot keep the JVM alive if the layout never returns.
		layout.setDaemon(true);
		layout.start();
		// Waits at most 30 seconds; a layout still running after that fails the assertion below
		// instead of hanging the run.
		layout.join(30000);

		assertFalse("the layout of a 2 px wide view never ends", layout.isAlive());
		assertEquals(2, sashimi.getWidth());
	}
}
