/*
 * Describes an analytics event hit. EventTagBuilder gathers category, action and label, and
 * build() copies them and the base fields into a tag. send() first posts the logging copy, then
 * turns the fields into a HitBuilders.EventBuilder hit for the tracker. Parcel data holds the base
 * fields first, then this class's fields in a fixed order.
 */
package com.gardenor.analytics.ga.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.GATag;
import com.gardenor.analytics.ga.TagBuilder;

public class GAEventTag extends GATag {

	public static class EventTagBuilder extends TagBuilder<EventTagBuilder> {

		private final String category;
		private final String action;
		private String label;
		private long value;
		private boolean nonInteraction;

		public EventTagBuilder(String trackerId, String category, String action) {
			super(trackerId);
			this.category = category;
			this.action = action;
		}

		/**
		 * Event label. This parameter is optional.
		 */
		public EventTagBuilder setLabel(String label) {
			this.label = label;
			return this;
		}

		/**
		 * Builds a fresh tag on every call, so one builder can send several hits.
		 */
		public void send() {
			build().send();
		}

		public GAEventTag build() {
			return new GAEventTag(this);
		}
	}

	public String category;
	public String action;
	public String label;
	public long value;
	public boolean nonInteraction;

	public GAEventTag(EventTagBuilder builder) {
		super(builder);
		this.category = builder.category;
		this.action = builder.action;
		this.label = builder.label;
		this.value = builder.value;
		this.nonInteraction = builder.nonInteraction;
	}

	@Override
	public void send() {
		// The logging copy is posted before the tracker hit is built, and the tracker send below
		// runs whether or not logging is enabled.
		super.send();

		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);

		// A null or empty label is left off the hit.
		if (!TextUtils.isEmpty(label)) {
			eventBuilder.setLabel(label);
		}
		// Only a positive value is set; zero or a negative value is omitted.
		if (value > 0) {
			eventBuilder.setValue(value);
		}
		eventBuilder.setNonInteraction(nonInteraction);

		if (customDimens.size() > 0) {
			for (int i = 0; i < customDimens.size(); i++) {
				eventBuilder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
			}
		}
		if (metrics.size() > 0) {
			for (int i = 0; i < metrics.size(); i++) {
				eventBuilder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i));
			}
		}
		// If the tracker id is unknown this throws, after the logging copy has already been
		// posted.
		getTracker().send(eventBuilder.build());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(category);
		dest.writeString(action);
		dest.writeString(label);
		dest.writeLong(value);
		// The boolean is stored as 1 or 0 and read back by comparing with 1.
		dest.writeInt(nonInteraction ? 1 : 0);
	}

	/**
	 * Base fields must be read first, then these in writeToParcel's order.
	 */
	protected GAEventTag(Parcel in) {
		super(in);

		category = in.readString();
		action = in.readString();
		label = in.readString();
		value = in.readLong();
		nonInteraction = in.readInt() == 1;

	}

	public static final Parcelable.Creator<GAEventTag> CREATOR = new Parcelable.Creator<GAEventTag>() {

		@Override
		public GAEventTag createFromParcel(Parcel source) {
			return new GAEventTag(source);
		}

		@Override
		public GAEventTag[] newArray(int size) {
			return new GAEventTag[size];
		}
	};

}
