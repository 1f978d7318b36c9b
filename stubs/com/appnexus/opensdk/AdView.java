package com.appnexus.opensdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AppNexus SDK's ad view base: answers as an ad server with no ad to deliver
 * (see BannerAdView).
 */
public abstract class AdView extends FrameLayout {

    /**
     * The type only: the project names no value.
     */
    public enum GENDER {
    }

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
