/*
 * Prepares the SDK against the test server and checks the results: the device id derived from
 * ANDROID_ID and stored in preferences, the query of the payload request, the parsed zones, and
 * the order of the delegate callbacks. A second test feeds in a raw payload whose ad unit ends
 * with an empty client list.
 */
package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Configure and prepare; the device id, the payload URL, the ads downloaded and told. */
@RunWith(RobolectricTestRunner.class)
public class PrepareTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void prepareDownloadsTheAdsAndTellsTheDelegate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device id is built from this value, so setting it makes the expected id known in
		// advance.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		server.payload = AdUnitServer.payload(AdUnitServer.zone("Z1", "{'apps':{'1':{'daily':2}}}",
				server.ad(11, 1, "modal"), server.ad(12, 2, "ssm_c"), server.ad(13, 3, "native")));
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		sdk.setEventsDelegate(AdUnitServer.recorder(calls));

		server.prepare(sdk, app);

		// The expected id is the name-based UUID of the UTF-8 bytes of the ANDROID_ID set above.
		String deviceId = UUID.nameUUIDFromBytes("a1b2c3d4".getBytes("utf8")).toString();
		assertEquals(deviceId, sdk.getDeviceID());
		assertEquals(deviceId, app.getSharedPreferences("kanji_device_id", 0).getString("device_id_str", null));
		String query = server.payloadRequests.get(0);
		assertTrue(query, query.contains("appid=app-7") && query.contains("deviceid=" + deviceId)
				&& query.contains("d_t=phone"));
		assertTrue(sdk.isInitialized());
		assertEquals("Z1", sdk.getAdPayload().getZones().get(0).getZoneId());
		// One availability callback comes for each format present in Z1, after the initialization
		// and loading callbacks, in this order.
		assertEquals("[onAdUnitInitialized, onAdsLoaded, onModalAdAvailable[Z1], onInStreamAdAvailable[Z1],"
				+ " onNativeAdAvailable[Z1]]", calls.toString());

		// a second prepare is ignored; a change of debug mode downloads the ads again
		sdk.prepare(app);
		sdk.setDebugModeEnabled(true);
		// Waits until the second request has been made and the ads are loaded again.
		AdUnitServer.waitFor("second download", () -> server.payloadRequests.size() == 2 && sdk.areAdsLoaded());
		// With debug mode on, both capping and missed opportunities report off.
		assertFalse(sdk.isCappingEnabled());
		assertFalse(sdk.areMissedOpportunitiesEnabled());
		assertTrue(sdk.isDebugModeEnabled());
	}

	@Test
	public void anAdUnitWhoseEmptyClientListComesLastStillLoadsItsAds() throws Exception {
		// Raw JSON with double quotes; the client array sits after the ads in the adsforzone entry
		// and is empty.
		server.payload = AdUnitServer.payload("{\"zoneId\":\"Z1\",\"adsforzone\":[{\"ttl\":60,\"capping\":{},\"ads\":["
				+ server.ad(12, 2, "ssm_c") + "],\"client\":[]}]}");
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();

		server.prepare(sdk, RuntimeEnvironment.getApplication());

		assertEquals(12, sdk.getAdPayload().getZones().get(0).getAdsForZone().get(0).getAds().get(0).getUid());
	}
}
