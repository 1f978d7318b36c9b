/*
 * Drives the integer-returning ext* entry points through one sequence and checks the code each
 * case returns: a modal request before extPrepare, requests after the ads load, an unknown type,
 * an unknown zone, a request while an ad is up, and a request with every network down.
 */
package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The ext* calls of a native host and their return codes. */
@RunWith(RobolectricTestRunner.class)
public class ExtBridgeTest {

	/**
	 * Modal types reach the ext* calls as their name strings.
	 */
	static final String SUSHI = "AFAdSDKModalTypeSushi";

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void modalRequestsAnswerWithTheirCodes() throws Exception {
		server.payload = server.oneAdPayload();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		sdk.setAppContext(activity);
		sdk.extEnableJNIFeatures();
		sdk.extSetAppId("app-7");
		// Gives -2 because the app id is set and JNI features are on, but extPrepare has not been
		// called yet.
		assertEquals(-2, (int) sdk.extRequestModalAd("Z1", SUSHI));

		sdk.extPrepare();
		AdUnitServer.waitFor("ads loaded", () -> sdk.extAreAdsLoaded() == 1);
		assertEquals(1, (int) sdk.extIsAModalAdOfTypeAvailable("Z1", SUSHI));
		assertEquals(0, (int) sdk.extIsAModalAdOfTypeAvailable("Z1", "AFAdSDKModalTypeUraMaki"));
		assertEquals(-6, (int) sdk.extRequestModalAd("Z1", "AFAdSDKModalTypeNigiri"));
		assertEquals(-5, (int) sdk.extRequestModalAd("Z9", SUSHI));
		// 0 means the request was taken; the ad then shows on its own, which the wait below polls
		// for.
		assertEquals(0, (int) sdk.extRequestModalAd("Z1", SUSHI));
		AdUnitServer.waitFor("the modal ad", () -> sdk.extIsModalAdDisplayingNow() == 1);
		assertEquals(-7, (int) sdk.extRequestModalAd("Z1", SUSHI));

		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both mobile and wifi are reported disconnected, so the SDK sees no network at all.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		}
		// The ad from the earlier request was never dismissed, so getting -3 rather than -7 shows
		// that the connectivity check comes before the check for an ad on screen.
		assertEquals(-3, (int) sdk.extRequestModalAd("Z1", SUSHI));
	}
}
