/*
 * Turns a tag into a JSON log record and posts it. A HitPayload is filled with type-specific
 * fields from event or screen tags, dimensions and metrics are converted to index/value string
 * pairs, and the payload is wrapped in a LogEnvelope of type "GA" before being handed to
 * LoggingSender.
 */
package com.gardenor.analytics.logging;

import com.gardenor.analytics.ga.GATag;
import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.analytics.ga.screen.GAScreenTag;
import com.gardenor.analytics.logging.payload.HitPayload;
import com.gardenor.analytics.logging.payload.IndexedValue;
import com.gardenor.analytics.logging.payload.LogEnvelope;

import java.util.ArrayList;
import java.util.List;

public class LogDispatcher {

	public static void sendTag(GATag tag) {
		LogEnvelope env = new LogEnvelope("GA");
		HitPayload hp = new HitPayload();
		// A tag of neither subtype leaves type and names null, and HitPayload omits null fields.
		if (tag instanceof GAEventTag) {
			hp.type = "event";
			hp.category = ((GAEventTag) tag).category;
			hp.action = ((GAEventTag) tag).action;
			hp.label = ((GAEventTag) tag).label;
		} else if (tag instanceof GAScreenTag) {
			hp.type = "screenview";
			hp.screen = ((GAScreenTag) tag).screenName;
		}

		// Lists are set only when entries exist; otherwise they stay null and HitPayload writes an
		// empty array.
		if (tag.customDimens.size() > 0) {
			List<IndexedValue> dimensions = new ArrayList<IndexedValue>(tag.customDimens.size());
			for (int i = 0; i < tag.customDimens.size(); i++) {
				// The integer index becomes text, so dimension 3 is sent with index "3".
				String key = String.valueOf(tag.customDimens.keyAt(i));
				String value = tag.customDimens.valueAt(i);
				dimensions.add(new IndexedValue(key, value));
			}
			hp.dimensions = dimensions;
		}
		if (tag.metrics.size() > 0) {
			List<IndexedValue> metrics = new ArrayList<IndexedValue>(tag.metrics.size());
			for (int i = 0; i < tag.metrics.size(); i++) {
				String key = String.valueOf(tag.metrics.keyAt(i));
				// Metric values are sent as text, so 2.5f becomes "2.5".
				String value = String.valueOf(tag.metrics.valueAt(i));
				metrics.add(new IndexedValue(key, value));
			}
			hp.metrics = metrics;
		}
		env.payload = hp;
		LoggingSender.postPayload(env.toJsonString());
	}

}
