/*
 * Holds the tracking URLs of a Smart ad response, which Gson fills from the JSON keys in the
 * annotations, plus a raw JSON copy and a flag, and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * subclasses append their own fields after these.
 */
package com.gardenor.core.ads.smart.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EasyBasicSmartResponse implements Parcelable {

    @SerializedName("clickUrl")
    private String mClickUrl;

    @SerializedName("clickUrlCounter")
    private String mClickUrlCounter;

    @SerializedName("pixelImpTierce")
    private String mPixelImpTierce;

    @SerializedName("pxielImp")
    private String mPixelImp;

    /**
     * Set here only through setRawJson; it is included in toString and in the parcel.
     */
    private String mRawJson;

    private boolean hitPrint;

    public String getClickUrl() {
        return mClickUrl;
    }

    public String getClickUrlCounter() {
        return mClickUrlCounter;
    }

    public String getPixelImpTierce() {
        return mPixelImpTierce;
    }

    public String getPixelImp() {
        return mPixelImp;
    }

    public void setRawJson(String rawJson) {
        mRawJson = rawJson;
    }

    @Override
    public String toString() {
        return "EasyBasicSmartResponse{" +
                "mClickUrl='" + mClickUrl + '\'' +
                ", mClickUrlCounter='" + mClickUrlCounter + '\'' +
                ", mPixelImpTierce='" + mPixelImpTierce + '\'' +
                ", mPixelImp='" + mPixelImp + '\'' +
                ", mRawJson='" + mRawJson + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mClickUrl);
        dest.writeString(this.mClickUrlCounter);
        dest.writeString(this.mPixelImpTierce);
        dest.writeString(this.mPixelImp);
        dest.writeString(this.mRawJson);
        // The boolean goes in as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.hitPrint ? (byte) 1 : (byte) 0);
    }

    public EasyBasicSmartResponse() {
    }

    /**
     * Protected so a subclass constructor can consume the base fields first, before reading its
     * own from the same Parcel.
     */
    protected EasyBasicSmartResponse(Parcel in) {
        this.mClickUrl = in.readString();
        this.mClickUrlCounter = in.readString();
        this.mPixelImpTierce = in.readString();
        this.mPixelImp = in.readString();
        this.mRawJson = in.readString();
        this.hitPrint = in.readByte() != 0;
    }
}
