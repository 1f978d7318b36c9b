/*
 * Describes one analytics screen view and sends it as a hit to the inherited tracker. A caller
 * makes a Builder with a group and a screen name, then calls build() or the Builder's own send().
 * send() first runs the superclass send, then sets the screen name on the tracker, then sends a
 * screen-view hit with the inherited custom dimensions and metrics. The tag is Parcelable, so the
 * superclass state and screenName can be written to a Parcel and read back in the same order.
 */
package com.gardenor.analytics.ga.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.GATag;
import com.gardenor.analytics.ga.TagBuilder;

public class GAScreenTag extends GATag {

    /**
     * Rebuilds tags through the protected Parcel constructor, so reads follow the order
     * writeToParcel used.
     */
    public static final Parcelable.Creator<GAScreenTag> CREATOR = new Parcelable.Creator<GAScreenTag>() {
        @Override
        public GAScreenTag createFromParcel(Parcel source) {
            return new GAScreenTag(source);
        }

        @Override
        public GAScreenTag[] newArray(int size) {
            return new GAScreenTag[size];
        }
    };

    public String screenName;

    public GAScreenTag(Builder builder) {
        super(builder);
        screenName = builder.screenName;
    }

    @Override
    public void send() {
        super.send();
        // The Google Analytics tracker keeps this screen name, so it is attached to this hit and
        // to later hits from the same tracker until it is changed.
        getTracker().setScreenName(screenName);
        HitBuilders.ScreenViewBuilder analyticsBuilder = new HitBuilders.ScreenViewBuilder();
        // Each index of the inherited collections gives one key/value pair, so every stored
        // dimension becomes one custom dimension on the hit.
        if (customDimens.size() > 0)
            for (int i = 0; i < customDimens.size(); i++)
                analyticsBuilder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
        if (metrics.size() > 0)
            for (int i = 0; i < metrics.size(); i++)
                analyticsBuilder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i).floatValue());
        getTracker().send(analyticsBuilder.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, so the Parcel constructor must read the superclass
        // first and screenName last.
        dest.writeString(this.screenName);
    }

    protected GAScreenTag(Parcel in) {
        super(in);
        this.screenName = in.readString();
    }

    public static class Builder extends TagBuilder<Builder> {

        private final String screenName;

        public Builder(String group, String screenName) {
            super(group);
            this.screenName = screenName;
        }

        /**
         * Shortcut that builds a new tag and sends it at once, with nothing kept between calls.
         */
        public void send() {
            build().send();
        }

        public GAScreenTag build() {
            return new GAScreenTag(this);
        }
    }
}
