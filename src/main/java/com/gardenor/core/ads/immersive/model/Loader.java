/*
 * Gson fills the two URLs from the "loader" JSON object, and the Parcelable methods carry them
 * between components. Both are plain strings and either may be null.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The overlay shown while an immersive ad opens: the URLs of its background and of its image.
 */
public class Loader implements Parcelable {

    @SerializedName("background")
    private String mBackground;

    @SerializedName("image")
    private String mImage;

    public String getBackground() {
        return mBackground;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor, background first and
     * then image, or the two values swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBackground);
        dest.writeString(mImage);
    }

    protected Loader(Parcel in) {
        mBackground = in.readString();
        mImage = in.readString();
    }

    /**
     * Gson can build instances through this no-arg constructor before it sets the fields.
     */
    public Loader() {
    }

    public static final Parcelable.Creator<Loader> CREATOR = new Parcelable.Creator<Loader>() {
        @Override
        public Loader createFromParcel(Parcel source) {
            return new Loader(source);
        }

        @Override
        public Loader[] newArray(int size) {
            return new Loader[size];
        }
    };
}
