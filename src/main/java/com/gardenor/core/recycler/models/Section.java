/*
 * A Parcelable with no fields: nothing is written to or read from the Parcel, so CREATOR just
 * builds fresh, empty Section instances.
 */
package com.gardenor.core.recycler.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Section implements Parcelable {

    public Section() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    /**
     * Reads nothing, to match writeToParcel; any field added to Section has to be written and read
     * in the same order.
     */
    protected Section(Parcel in) { }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
