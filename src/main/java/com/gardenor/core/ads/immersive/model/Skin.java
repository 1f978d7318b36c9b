/*
 * Holds an ad skin's theme name and an optional map of named colors, filled by Gson from the JSON
 * fields "color" and "colors" and passed between components as a Parcelable. Color lookups try the
 * named map entry first and parse its hex string. If that fails, they fall back to opaque black or
 * white depending on the theme name.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.gardenor.util.color.ColorParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

@SuppressWarnings("unused")
public class Skin implements Parcelable {

    @SerializedName("color")
    private String mColor;

    public static final String WHITE = "white";

    public static final String BLACK = "black";

    public static final String CTA = "callToAction";

    public static final String BOTTOM = "bottomArrow";

    @SerializedName("colors")
    private Map<String, String> mColors;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Skin(Parcel): the theme string, then
        // an entry count, then the key and value pairs.
        dest.writeString(this.mColor);
        if (this.mColors == null) {
            // A count of -1 marks a null map, so the reader can restore null rather than an empty
            // map.
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.mColors.size());
            for (Map.Entry<String, String> entry : this.mColors.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    protected Skin(Parcel in) {
        this.mColor = in.readString();
        int mColorssize = in.readInt();
        if (mColorssize < 0) {
            this.mColors = null;
        } else {
            // A count of 0 gives an empty map, which stays distinct from the null case above.
            this.mColors = new ArrayMap<>(mColorssize);
            for (int i = 0; i < mColorssize; i++) {
                this.mColors.put(in.readString(), in.readString());
            }
        }
    }

    /**
     * Limits the keys passed to getColor(String) to these four names; it is checked only at
     * compile time.
     */
    @StringDef({WHITE, BLACK, Skin.CTA, BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Color {
    }

    public String getColor() {
        return mColor;
    }

    /**
     * Returns the parsed map entry when present and valid. A null map, a missing key or a hex
     * string that ColorParser rejects with IllegalArgumentException falls through to the theme.
     * For example, colors {"callToAction": "#ff0000"} returns the parsed red, while a null map
     * with color "Black" returns 0xff000000.
     */
    @ColorInt
    public int getColor(@Color String color) {
        if (mColors != null) {
            String hex = mColors.get(color);
            if (hex != null) {
                try {
                    return ColorParser.parseColor(hex);
                } catch (IllegalArgumentException e) {
                    // Fallthrough
                }
            }
        }
        if (BLACK.equalsIgnoreCase(mColor)) {
            return 0xff000000;
        } else {
            return 0xffffffff;
        }
    }

    @ColorInt
    public int getBackgroundColor() {
        // Unlike getColor(String), this match is case-sensitive, so "Black" gives a white
        // background.
        return (BLACK.equals(mColor) ? 0xff000000 : 0xffffffff);
    }

    @ColorInt
    public int getTextColor() {
        // Text is the inverse of the background, so the "black" theme gets white text and every
        // other value gets black text.
        return (BLACK.equals(mColor) ? 0xffffffff : 0xff000000);
    }

    public Skin() {
    }

    public static final Parcelable.Creator<Skin> CREATOR = new Parcelable.Creator<Skin>() {
        @Override
        public Skin createFromParcel(Parcel source) {
            return new Skin(source);
        }

        @Override
        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };
}
