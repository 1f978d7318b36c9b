package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One horizontal page of an immersive ad: a looping video (the parent page) with its call to
 * action, above a bottom asset (the child page: a "video" to play or a "web" page to show).
 * The position is the index of the panel in its ad, set by EasyImmersiveManager.
 */
public class Panel implements Parcelable {

    @SerializedName("media")
    private String mMediaUrl;

    @SerializedName("callToAction")
    private CallToAction mCallToAction;

    @SerializedName("bottomAsset")
    private BottomAsset mBottomAsset;

    private int mPosition;

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public CallToAction getCallToAction() {
        return mCallToAction;
    }

    public BottomAsset getBottomAsset() {
        return mBottomAsset;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * The call to action of the parent page: an image URL and a label.
     */
    public static class CallToAction {

        @SerializedName("image")
        private String mImage;

        @SerializedName("label")
        private String mLabel;

        public String getImage() {
            return mImage;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    /**
     * The content of the child page: its type ({@link #VIDEO}, or "web" for a web page) and its URL.
     */
    public static class BottomAsset {

        public static final String VIDEO = "video";

        @SerializedName("type")
        private String mType;

        @SerializedName("url")
        private String mUrl;

        public String getType() {
            return mType;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPosition);
        dest.writeString(mMediaUrl);
        // A 0 byte marks a missing call to action or bottom asset.
        dest.writeByte((byte) (mCallToAction == null ? 0 : 1));
        if (mCallToAction != null) {
            dest.writeString(mCallToAction.mImage);
            dest.writeString(mCallToAction.mLabel);
        }
        dest.writeByte((byte) (mBottomAsset == null ? 0 : 1));
        if (mBottomAsset != null) {
            dest.writeString(mBottomAsset.mType);
            dest.writeString(mBottomAsset.mUrl);
        }
    }

    protected Panel(Parcel in) {
        mPosition = in.readInt();
        mMediaUrl = in.readString();
        if (in.readByte() != 0) {
            mCallToAction = new CallToAction();
            mCallToAction.mImage = in.readString();
            mCallToAction.mLabel = in.readString();
        }
        if (in.readByte() != 0) {
            mBottomAsset = new BottomAsset();
            mBottomAsset.mType = in.readString();
            mBottomAsset.mUrl = in.readString();
        }
    }

    public Panel() {
    }

    public static final Parcelable.Creator<Panel> CREATOR = new Parcelable.Creator<Panel>() {
        @Override
        public Panel createFromParcel(Parcel source) {
            return new Panel(source);
        }

        @Override
        public Panel[] newArray(int size) {
            return new Panel[size];
        }
    };
}
