package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norvinex.adUnitJAR.sdk.AFNativeAd;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app of a clicked ad is reported once, when it is installed. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void aClickedAppIsReportedOnceInstalled() throws Exception {
		server.payload = server.oneAdPayload();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		server.prepare(sdk, activity);
		AFNativeAd nativeAd = sdk.nativeAd("Z1", activity);

		nativeAd.reportClick();
		AdUnitServer.waitFor("the store", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.app1", shadowOf(activity).getNextStartedActivity().getDataString());
		sdk.verifyAppInstalls();
		assertEquals(0, server.installs.size());

		AdUnitServer.install("com.example.app1");
		sdk.verifyAppInstalls();
		assertEquals(1, server.installs.size());
		String query = server.installs.get(0);
		assertTrue(query, query.contains("appid=1&idfa=" + sdk.getDeviceID() + "&d_n=phone;"));

		nativeAd.reportClick();
		sdk.verifyAppInstalls();
		assertEquals(1, server.installs.size());
	}
}
