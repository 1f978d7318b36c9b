package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKSashimiFormat;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Capping per format per day, per app per day and per campaign for all time; installed apps skipped. */
@RunWith(RobolectricTestRunner.class)
public class CappingTest {

	static final AFAdSDKSashimiFormat MINIMAL = AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal;

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void viewsShownCountAgainstEachLimitAndAreKept() throws Exception {
		// the limits come from the first zone: 3 in-stream views a day, 1 a day of app 1, 1 ever of campaign 12
		String a = server.ad(11, 1, "ssm_c"), b = server.ad(12, 2, "ssm_c");
		server.payload = AdUnitServer.payload(
				AdUnitServer.zone("Z1", "{'adformats':{'ssm_c':{'daily':3}},'apps':{'1':{'daily':1}},"
						+ "'campaigns':{'12':{'id':12,'alltime':1}}}", a, b),
				AdUnitServer.zone("Z2", "{}", a, b, server.ad(13, 3, "ssm_c"), server.ad(14, 4, "ssm_c")));
		AdUnitServer.install("com.example.app4");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFAdSDK.AFAdSizeProvider size = AFAdSDK.AFAdSize::new;
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		server.prepare(sdk, activity);
		assertEquals(3, sdk.numberOfSashimiAdsAvailableForFormat("Z2", MINIMAL));

		assertEquals(1, sdk.sashimiViewForFormat("Z1", MINIMAL, size, activity).getAdAppId());
		assertEquals(2, sdk.sashimiViewForFormat("Z1", MINIMAL, size, activity).getAdAppId());
		// app 1 had its view of the day and campaign 12 its only one: app 3 is left
		assertEquals(1, sdk.numberOfSashimiAdsAvailableForFormat("Z2", MINIMAL));
		assertEquals(3, sdk.sashimiViewForFormat("Z2", MINIMAL, size, activity).getAdAppId());
		assertEquals(0, sdk.numberOfSashimiAdsAvailableForFormat("Z2", MINIMAL));

		// the counts outlive the SDK instance
		DefaultAFAdSDK next = AdUnitServer.freshSdk();
		server.prepare(next, activity);
		assertEquals(0, next.numberOfSashimiAdsAvailableForFormat("Z2", MINIMAL));
	}
}
