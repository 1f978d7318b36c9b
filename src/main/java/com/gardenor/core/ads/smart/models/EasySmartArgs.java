/*
 * Carries one ad request's site, page and format ids, its targeting entries or a raw targeting
 * string, an optional Location and a master flag, and can cross a Parcel. getTargetString merges
 * the two forms of targeting into one string, with the raw string taking priority.
 * hasRequiredFields shows whether a page id and a format id are present. getType turns the master
 * flag into "M" or "S". writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.gardenor.core.ads.smart.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gardenor.util.iterators.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * To build and pass ad params to adapter
 */
public class EasySmartArgs implements Parcelable {
    private String mPageId;
    private Integer mFormatId;

    private List<String> mTargets;

    private Location mLocation;


    private Integer mSiteId;

    /**
     * Defaults to true, so getType gives "M" unless a Parcel sets it to false.
     */
    private boolean mIsMaster = true;

    private String mRawTargets;

    protected EasySmartArgs(Parcel in) {
        // readValue pairs with writeValue so that a null Integer survives the round trip; the same
        // holds for mFormatId.
        mSiteId = (Integer) in.readValue(Integer.class.getClassLoader());
        mPageId = in.readString();
        mFormatId = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null list from the Parcel becomes an empty list, so mTargets is non-null after this
        // constructor.
        ArrayList<String> targets = in.createStringArrayList();
        if (targets != null) {
            mTargets = new ArrayList<>(targets);
        } else {
            mTargets = new ArrayList<>();
        }
        mIsMaster = in.readByte() != 0;
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mRawTargets = in.readString();
    }

    public Integer getSiteId() {
        return mSiteId;
    }

    public String getPageId() {
        return mPageId;
    }

    /**
     * Unboxes mFormatId, so it throws NullPointerException when the format id is null; check
     * hasRequiredFields first.
     */
    public int getFormatId() {
        return mFormatId;
    }

    public void addTarget(final String target) {
        if (mTargets == null) {
            mTargets = new ArrayList<>();
        }
        mTargets.add(target);
    }

    /**
     * Appends every element of targets, keeping duplicates.
     */
    public void addTargets(Collection<String> targets) {
        if (mTargets == null) {
            mTargets = new ArrayList<>();
        }
        mTargets.addAll(targets);
    }

    public boolean isMaster() {
        return mIsMaster;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * The raw string wins over the list. With raw "a=1" and list [x, y] the result is "a=1". With
     * no raw string the same list gives "x;y". With neither, the result is "".
     */
    public String getTargetString() {
        String targets = "";
        if (!TextUtils.isEmpty(mRawTargets)) {
            targets = mRawTargets;
        } else if (hasTargets()) {
            targets = TextUtils.join(";", mTargets);
        }
        return targets;
    }

    public boolean hasTargets() {
        // True when either form of targeting is present, which keeps it consistent with
        // getTargetString.
        return !TextUtils.isEmpty(mRawTargets) || !Iterables.isEmpty(mTargets);
    }

    public String getType() {
        return mIsMaster ? "M" : "S";
    }

    public boolean hasRequiredFields() {
        // The non-short-circuit & evaluates both checks, but the result is the same as with &&:
        // true only when both values are non-null.
        return mPageId != null
                & mFormatId != null;
    }

    public boolean hasSiteId() {
        return mSiteId != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mSiteId);
        dest.writeString(this.mPageId);
        dest.writeValue(this.mFormatId);
        dest.writeStringList(this.mTargets);
        dest.writeByte(this.mIsMaster ? (byte) 1 : (byte) 0);
        // The Location may be null; readParcelable in the constructor then gives null back.
        dest.writeParcelable(this.mLocation, flags);
        dest.writeString(this.mRawTargets);
    }

    public static final Creator<EasySmartArgs> CREATOR = new Creator<EasySmartArgs>() {
        @Override
        public EasySmartArgs createFromParcel(Parcel source) {
            return new EasySmartArgs(source);
        }

        @Override
        public EasySmartArgs[] newArray(int size) {
            return new EasySmartArgs[size];
        }
    };
}
