/*
 * Builds an EasySmartArgs by writing the three given ids, then fixed empty or null values, into a
 * Parcel, rewinding it, and reading it back through the CREATOR.
 */
package com.gardenor.core.ads;

import android.os.Parcel;

import com.gardenor.core.ads.smart.models.EasySmartArgs;

/**
 * EasySmartArgs are only made from a Parcel: this writes one in its order.
 */
public final class SmartArgs {

    public static EasySmartArgs of(Integer siteId, String pageId, Integer formatId) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(siteId);
        parcel.writeString(pageId);
        parcel.writeValue(formatId);
        parcel.writeStringList(null);
        parcel.writeByte((byte) 1);
        parcel.writeParcelable(null, 0);
        parcel.writeString(null);
        // Without rewinding, reading would start at the end of what was written.
        parcel.setDataPosition(0);
        EasySmartArgs args = EasySmartArgs.CREATOR.createFromParcel(parcel);
        // Recycled only after createFromParcel has read from it.
        parcel.recycle();
        return args;
    }
}
