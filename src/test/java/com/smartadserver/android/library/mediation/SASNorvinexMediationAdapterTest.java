/*
 * Drives SASNorvinexMediationAdapter against the stub MNG SDK, whose loads always fail by posting
 * to the main looper, so results only show after the test idles that looper. A recording handler
 * turns every callback Smart would get into a string in a shared list, and each test compares that
 * list in call order.
 */
package com.smartadserver.android.library.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mngads.sdk.nativead.MNGHimonoAd;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** A Smart mediation request answered through the MNG ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class SASNorvinexMediationAdapterTest {

	@Test
	public void theNetworkHavingNoAdIsToldToSmart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> outcomes = new ArrayList<String>();
		SASMediationSDKAdapter.AdRequestHandler handler = recordingHandler(outcomes);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("PUBLISHER_ID", "pub-1");
		SASNorvinexMediationAdapter adapter = new SASNorvinexMediationAdapter();
		assertTrue(adapter.isSDKAvailable());

		adapter.requestAd(new SASBannerView(activity), parameters, handler);
		// Expects a banner request to leave a Himono view as the adapter's view, 50 high.
		assertTrue(adapter.getAdView() instanceof MNGHimonoAd);
		assertEquals(50, adapter.getAdView().getLayoutParams().height);
		// The same adapter is reused; after an interstitial request the test expects no ad view at
		// all.
		adapter.requestAd(new SASInterstitialView(activity), parameters, handler);
		assertNull(adapter.getAdView());
		// Runs the two posted failures; before this, outcomes is still empty.
		shadowOf(Looper.getMainLooper()).idle();

		// Each entry is the stub's exception message behind the handler's prefix.
		assertEquals(Arrays.asList("failed: No ad to deliver", "failed: No ad to deliver"), outcomes);
		adapter.destroy();
	}

	@Test
	public void aBannerDestroyedBeforeTheNetworkAnswersReportsNothingToSmart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> outcomes = new ArrayList<String>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("PUBLISHER_ID", "pub-1");
		SASNorvinexMediationAdapter adapter = new SASNorvinexMediationAdapter();

		adapter.requestAd(new SASBannerView(activity), parameters, recordingHandler(outcomes));
		// Destroy runs while the stub's failure is still queued, so the empty list shows nothing
		// is forwarded after it.
		adapter.destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(new ArrayList<String>(), outcomes);
	}

	/**
	 * Outcomes grow in call order; adRequestSucceeded answers true.
	 */
	private static SASMediationSDKAdapter.AdRequestHandler recordingHandler(final List<String> outcomes) {
		return new SASMediationSDKAdapter.AdRequestHandler() {
			@Override
			public boolean adRequestSucceeded() {
				outcomes.add("succeeded");
				return true;
			}

			@Override
			public void adRequestFailed(String message) {
				outcomes.add("failed: " + message);
			}

			@Override
			public void adWasClicked() {
				outcomes.add("clicked");
			}
		};
	}
}
