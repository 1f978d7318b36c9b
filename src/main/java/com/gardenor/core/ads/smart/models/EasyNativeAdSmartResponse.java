/*
 * Extends the base response with the text, image, brand and call-to-action fields of a native ad,
 * read by Gson from the annotated JSON keys. When parceled, the base fields come first and the
 * native fields follow. CREATOR rebuilds an instance through the Parcel constructor, which calls
 * super(in) first so that the read position reaches these fields at the right offset.
 */
package com.gardenor.core.ads.smart.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EasyNativeAdSmartResponse extends EasyBasicSmartResponse {

    @SerializedName("image")
    protected String imageUrl;

    @SerializedName("sponsorMention")
    protected String sponsorMention;

    @SerializedName("title")
    protected String title;

    @SerializedName("description")
    protected String description;

    @SerializedName("openInside")
    protected Integer openInside;

    @SerializedName("callToAction")
    protected String callToAction;

    @SerializedName("brand")
    protected String brand;

    @SerializedName("articleTitle")
    protected String articleTitle;

    public EasyNativeAdSmartResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first because the Parcel constructor calls super(in),
        // which reads them before any field of this class.
        super.writeToParcel(dest, flags);
        // Written in a different order from the declarations; the Parcel constructor reads
        // articleTitle, sponsorMention, imageUrl, callToAction, openInside, brand, description,
        // title in exactly this order.
        dest.writeString(this.articleTitle);
        dest.writeString(this.sponsorMention);
        dest.writeString(this.imageUrl);
        dest.writeString(this.callToAction);
        // A null openInside is written as 0, so after a round trip a missing JSON value and an
        // explicit 0 both come back as 0, never null.
        dest.writeInt(this.openInside == null ? 0 : this.openInside);
        dest.writeString(this.brand);
        dest.writeString(this.description);
        dest.writeString(this.title);
    }

    protected EasyNativeAdSmartResponse(Parcel in) {
        super(in);
        this.articleTitle = in.readString();
        this.sponsorMention = in.readString();
        this.imageUrl = in.readString();
        this.callToAction = in.readString();
        // readInt is autoboxed into the Integer, so openInside is never null after unparceling.
        this.openInside = in.readInt();
        this.brand = in.readString();
        this.description = in.readString();
        this.title = in.readString();
    }

    /**
     * Used by Android to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<EasyNativeAdSmartResponse> CREATOR = new Parcelable.Creator<EasyNativeAdSmartResponse>() {
        @Override
        public EasyNativeAdSmartResponse createFromParcel(Parcel source) {
            return new EasyNativeAdSmartResponse(source);
        }

        @Override
        public EasyNativeAdSmartResponse[] newArray(int size) {
            return new EasyNativeAdSmartResponse[size];
        }
    };
}
