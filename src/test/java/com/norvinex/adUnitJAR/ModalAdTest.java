/*
 * Covers requestModalAd across its states. A request made before prepare is queued and shown once
 * the ads load, and later requests fail with an exception for each cause. A request with an
 * application context must not leave the SDK believing an ad is up, and a daily cap counts the
 * display made for a queued request. Each test starts from AdUnitServer.freshSdk, with payload
 * downloads recorded by the rule.
 */
package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.norvinex.adUnitJAR.display.AFSushiView;
import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.exceptions.AFNoAdException;
import com.norvinex.adUnitJAR.exceptions.AfAdRequestBadCallException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A modal ad requested before init is shown once the ads and its images are in. */
@RunWith(RobolectricTestRunner.class)
public class ModalAdTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	@Test
	public void aQueuedRequestIsShownAfterInitAndLaterRequestsFailAsTheyShould() throws Exception {
		server.payload = server.oneAdPayload();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();

		// Before prepare there are no ads, so the request is held rather than shown or refused.
		sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
		assertFalse(sdk.isModalAdDisplayingNow());
		server.prepare(sdk, activity);
		AdUnitServer.waitFor("the modal ad", sdk::isModalAdDisplayingNow);

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AFSushiView);
		// Showing the ad does not use it up: the zone still reports a Sushi ad available, yet a
		// second request fails below because one is already on screen.
		assertTrue(sdk.isAModalAdOfTypeAvailable("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi));
		assertFalse(sdk.isAModalAdOfTypeAvailable("Z1", AFAdSDKModalType.AFAdSDKModalTypeUraMaki));
		try {
			sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
			fail("a second modal ad was shown");
		} catch (AFAdAlreadyDisplayedException expected) {
		}
		try {
			sdk.requestModalAd("Z9", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
			fail("an ad came from an unknown zone");
		} catch (AFNoAdException expected) {
		}
		try {
			sdk.requestModalAd("Z1", null, activity);
			fail("a request without a type was taken");
		} catch (AfAdRequestBadCallException expected) {
		}
		// None of the failed requests triggered a new payload download.
		assertEquals(1, server.payloadRequests.size());
	}

	@Test
	public void aModalRequestWithoutAnActivityDoesNotBlockTheNextOne() throws Exception {
		server.payload = server.oneAdPayload();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		// Prepared with the application rather than an activity, so the first request below has no
		// activity to attach its view to.
		server.prepare(sdk, activity.getApplication());

		// The test passes whether or not the call itself throws the ClassCastException; what
		// matters is the state the call leaves behind.
		try {
			sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity.getApplication());
		} catch (ClassCastException expected) {
		}
		// Runs any display work posted to the main thread, so a failure there happens before the
		// flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a modal ad that failed to show still counts as displayed", sdk.isModalAdDisplayingNow());

		sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		AdUnitServer.waitFor("the modal ad", () -> content.getChildAt(content.getChildCount() - 1) instanceof AFSushiView);
	}

	@Test
	public void aRequestQueuedBeforeInitShowsItsAdNoMoreThanItsDailyCap() throws Exception {
		// Both the modal format and app 1 are capped at one display a day.
		server.payload = AdUnitServer.payload(AdUnitServer.zone("Z1", "{'adformats':{'modal':{'daily':1}},'apps':{'1':{'daily':1}}}",
				server.ad(11, 1, "modal")));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
		server.prepare(sdk, activity);
		AdUnitServer.waitFor("the modal ad", sdk::isModalAdDisplayingNow);

		ViewGroup content = activity.findViewById(android.R.id.content);
		((AFSushiView) content.getChildAt(content.getChildCount() - 1)).onAdDismissed(true);
		// onAdDismissed on the top view ends the ad, but the displaying flag clears afterwards,
		// hence the wait.
		AdUnitServer.waitFor("the ad dismissed", () -> !sdk.isModalAdDisplayingNow());
		try {
			// The queued request's display used up the one allowed, so this request finds no ad.
			sdk.requestModalAd("Z1", AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
			fail("the ad was shown again past its daily cap");
		} catch (AFNoAdException expected) {
		}
	}
}
