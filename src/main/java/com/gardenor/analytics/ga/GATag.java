/*
 * Holds the custom dimensions, metrics and optional tracker id for one analytics hit, and can be
 * passed across processes as a Parcelable. A tag is made either from a TagBuilder or read back
 * from a Parcel in the order writeToParcel wrote it. send() here only hands the tag to the logging
 * path; subclasses override it to also build and send the real tracker hit, which they route
 * through getTracker().
 */
package com.gardenor.analytics.ga;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.logging.LogDispatcher;

/**
 * Base class containing data for a Google Analytics hit.
 * 
 */
public class GATag implements Parcelable {

	private static final String TAG = "GATag";

	/**
	 * Null means the hit goes to the main tracker instead of a named one.
	 */
	protected String trackerId;
	public SparseArray<String> customDimens = new SparseArray<String>();
	public SparseArray<Float> metrics = new SparseArray<Float>();

	protected Tracker getTracker() {
		TagManager tagManager = TagManager.getInstance();
		// An unknown id throws IllegalArgumentException rather than returning null, so a wrong id
		// fails at send time.
		if (trackerId == null) {
			return tagManager.getMainTracker();
		} else {
			Tracker tracker = tagManager.getTracker(trackerId);
			if (tracker == null) {
				throw new IllegalArgumentException("No tracker exists with the specified tracker id");
			}
			return tracker;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: dimension count, keys, values,
	 * then the same for metrics, then the tracker id. Subclasses read their own fields after this.
	 */
	protected GATag(Parcel in) {
		// The count comes first so each array is allocated at exactly the written length, which
		// readIntArray and readStringArray require.
		int size = in.readInt();
		int[] keys = new int[size];
		String[] values = new String[size];
		in.readIntArray(keys);
		in.readStringArray(values);
		SparseArray<String> dims = new SparseArray<String>(size);
		for (int i = 0; i < keys.length; i++) {
			dims.put(keys[i], values[i]);
		}
		customDimens = dims;

		size = in.readInt();
		int[] mKeys = new int[size];
		float[] mValues = new float[size];
		in.readIntArray(mKeys);
		in.readFloatArray(mValues);
		SparseArray<Float> mets = new SparseArray<Float>(size);
		for (int i = 0; i < mKeys.length; i++) {
			mets.put(mKeys[i], mValues[i]);
		}
		metrics = mets;
		trackerId = in.readString();

	}

	/**
	 * The builder's SparseArrays are stored by reference, not copied, so later additions on the
	 * same builder also show up in this tag.
	 */
	public GATag(TagBuilder builder) {
		trackerId = builder.getTrackerId();
		customDimens = builder.getCustomDimens();
		metrics = builder.getMetrics();
	}

	/**
	 * Only the logging copy is sent here, and only while TagManager.enabled is set.
	 */
	public void send() {
		if (TagManager.enabled) {
			LogDispatcher.sendTag(this);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// SparseArray keeps keys in ascending order, so {3:"b", 1:"a"} is written as count 2, keys
		// [1,3], values ["a","b"].
		int[] keys = new int[customDimens.size()];
		String[] values = new String[customDimens.size()];
		for (int i = 0; i < customDimens.size(); i++) {
			keys[i] = customDimens.keyAt(i);
			values[i] = customDimens.valueAt(i);
		}
		dest.writeInt(customDimens.size());
		dest.writeIntArray(keys);
		dest.writeStringArray(values);

		int[] mKeys = new int[metrics.size()];
		float[] mValues = new float[metrics.size()];
		for (int i = 0; i < metrics.size(); i++) {
			mKeys[i] = metrics.keyAt(i);
			mValues[i] = metrics.valueAt(i);
		}
		dest.writeInt(metrics.size());
		dest.writeIntArray(mKeys);
		dest.writeFloatArray(mValues);
		// A null tracker id is written as null and read back as null, so the main-tracker choice
		// survives the round trip.
		dest.writeString(trackerId);

	}

	/**
	 * This creator rebuilds only the base fields; subclasses declare their own CREATOR that reads
	 * their extra fields.
	 */
	public static final Parcelable.Creator<GATag> CREATOR = new Parcelable.Creator<GATag>() {
		@Override
		public GATag createFromParcel(Parcel in) {
			return new GATag(in);
		}

		@Override
		public GATag[] newArray(int size) {
			return new GATag[size];
		}
	};
}
