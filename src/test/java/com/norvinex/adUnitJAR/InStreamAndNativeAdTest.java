/*
 * Loads one zone that holds an in-stream ad and a native ad. It checks that each format counts and
 * hands out only the ad tagged for it, that an in-stream view fetches its images in the
 * background, and that an unknown zone gives null.
 */
package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKSashimiFormat;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdk.AFNativeAd;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-stream views and native ads counted and handed out. */
@RunWith(RobolectricTestRunner.class)
public class InStreamAndNativeAdTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void inStreamViewsGetTheirImagesAndNativeAdsTheirTexts() throws Exception {
		// ad(uid, app, formats...): ad 11 of app 1 is tagged ssm_c, which the counts below show to
		// be the Minimal format; ad 12 of app 2 carries ssm_ge and native.
		server.payload = AdUnitServer.payload(AdUnitServer.zone("Z1", "{}",
				server.ad(11, 1, "ssm_c"), server.ad(12, 2, "ssm_ge", "native")));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		server.prepare(sdk, activity);

		assertEquals(1, sdk.numberOfSashimiAdsAvailableForFormat("Z1", AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal));
		assertEquals(0, sdk.numberOfSashimiAdsAvailableForFormat("Z1", AFAdSDKSashimiFormat.AFAdSDKSashimiFormatGraphicMinimal));
		// The SDK asks this provider for the size the view is to take, here 320 by 100.
		AFAdSDK.AFAdSizeProvider size = () -> {
			AFAdSDK.AFAdSize s = new AFAdSDK.AFAdSize();
			s.width = 320;
			s.height = 100;
			return s;
		};
		AFAdSDKSashimiView view = sdk.sashimiViewForFormat("Z1", AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal, size, activity);
		assertNotNull(view);
		assertEquals(1, view.getAdAppId());
		// The icon loads asynchronously; the screenshot is asserted without a wait, so it is
		// expected to be ready by the time the icon is.
		AdUnitServer.waitFor("the view's images", () -> view.getAdIconBitmap() != null);
		assertNotNull(view.getAdScreenshotBitmap());
		assertNull(sdk.sashimiViewForFormat("Z9", AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal, size, activity));
		sdk.releaseSashimiView(view);

		// Only ad 12 is tagged native, so the native ad is app 2, and its icon URL points at the
		// test server.
		assertEquals(1, sdk.numberOfNativeAdsAvailable("Z1"));
		AFNativeAd nativeAd = sdk.nativeAd("Z1", activity);
		assertEquals(2, nativeAd.getAdAppId());
		assertEquals("App 2", nativeAd.getAppName());
		assertEquals(server.base + "/img/icon2.png", nativeAd.getIconURL());
		assertEquals("FREE", nativeAd.getPriceText().toString());
		assertNull(sdk.nativeAd("Z9", activity));
	}
}
