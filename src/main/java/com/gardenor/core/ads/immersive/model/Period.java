package com.gardenor.core.ads.immersive.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The dates of a campaign, in seconds since the epoch: when it starts, when it ends and when it
 * was last modified (a later value makes the manager download the campaign again).
 */
public class Period implements Parcelable {

    @SerializedName("start")
    private long mStart;

    @SerializedName("end")
    private long mEnd;

    @SerializedName("lastModified")
    private long mLastModified;

    public long getEnd() {
        return mEnd;
    }

    public long getLastModified() {
        return mLastModified;
    }

    /**
     * @return the row of this period in the "ad" table of EasyImmersiveContentProvider.
     */
    public ContentValues toContentValues(int adId) {
        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("start", mStart);
        values.put("end", mEnd);
        values.put("lastModified", mLastModified);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        dest.writeLong(mLastModified);
    }

    protected Period(Parcel in) {
        mStart = in.readLong();
        mEnd = in.readLong();
        mLastModified = in.readLong();
    }

    public Period() {
    }

    public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel source) {
            return new Period(source);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };
}
