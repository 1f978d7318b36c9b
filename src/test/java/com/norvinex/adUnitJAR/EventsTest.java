/*
 * Checks that tracked ad events wait in a queue until an app context is set, then go out in posts
 * of at most 30 events that stay queued until the server replies ACK. The AdUnitServer rule
 * records each events post as a map of form fields, and the test reads those fields back to count
 * and decode what was sent.
 */
package com.norvinex.adUnitJAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Events tracked, kept until the server acknowledges them, and published in batches of 30. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Rule
	public final AdUnitServer server = new AdUnitServer();

	/**
	 * Parses the JSON array in the events field of the i-th recorded post and returns its length;
	 * it throws if fewer than i+1 posts were made.
	 */
	int eventsInPost(int i) throws Exception {
		return new JSONArray(server.eventPosts.get(i).get("events")).length();
	}

	@Test
	public void eventsGoOutInBatchesAndStayUntilAcknowledged() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("target_app_id", "1");
		params.put("campaign_id", "11");
		params.put("ad_format", "10");
		DefaultAFAdSDK sdk = AdUnitServer.freshSdk();
		// Thirty-five display events are queued before setAppContext, so none of them can be sent
		// yet.
		for (int i = 0; i < 35; i++) {
			sdk.trackEvent("Z1", AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDisplay, new HashMap<String, String>(params));
		}
		assertEquals(0, server.eventPosts.size());

		sdk.setAppContext(RuntimeEnvironment.getApplication());
		// Trace: the BUSY reply leaves the first 30 queued; the next publish sends those 30 again
		// and the ACK drops them; the third sends the last 5; the fourth finds the queue empty and
		// posts nothing. That gives 3 posts, of 30, 30 and 5.
		server.eventsReply = "BUSY";
		sdk.publishEvents();
		server.eventsReply = "ACK";
		sdk.publishEvents();
		sdk.publishEvents();
		sdk.publishEvents();
		assertEquals(3, server.eventPosts.size());
		assertEquals(30, eventsInPost(0));
		assertEquals(30, eventsInPost(1));
		assertEquals(5, eventsInPost(2));

		// With a context set and the queue empty, this click is posted on its own, without a
		// publishEvents call.
		sdk.trackEvent("Z1", AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, new HashMap<String, String>(params));
		assertEquals(4, server.eventPosts.size());
		Map<String, String> post = server.eventPosts.get(3);
		// The zone id goes out as sdktoken, and the event attributes go out under short keys.
		assertEquals("Z1", post.get("sdktoken"));
		assertEquals("android", post.get("platform"));
		assertEquals("2.4.0", post.get("sdkversion"));
		JSONObject event = new JSONArray(post.get("events")).getJSONObject(0);
		assertEquals(101, event.getInt("e"));
		assertTrue(event.getLong("t") >= 0);
		assertEquals("1", event.getString("ta"));
		assertEquals("11", event.getString("campaignid"));
		assertEquals("10", event.getString("fmt"));
	}
}
