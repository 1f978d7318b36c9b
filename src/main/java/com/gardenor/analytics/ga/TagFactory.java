/*
 * Creates screen and event builders that all carry the same tracker id. The no-argument
 * constructor passes null, so its tags go to the main tracker.
 */
package com.gardenor.analytics.ga;

import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.analytics.ga.screen.GAScreenTag;

public class TagFactory {

	private String mSpecificTrackerId;

	public TagFactory(String trackerId) {
		this.mSpecificTrackerId = trackerId;
	}

	public TagFactory() {
		this(null);
	}

	public GAScreenTag.Builder newScreenTag(String screenName) {
		return new GAScreenTag.Builder(mSpecificTrackerId, screenName);
	}

	public GAEventTag.EventTagBuilder newEventTag(String category, String action) {
		return new GAEventTag.EventTagBuilder(mSpecificTrackerId, category, action);
	}
}
