/*
 * Abstract FrameLayout base for banner ad views. It passes the three standard view constructors
 * straight to FrameLayout and leaves ad loading to subclasses through loadAd, which takes an event
 * listener and untyped extra parameters.
 */
package com.gardenor.core.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gardenor.core.ads.base.AdEventListener;

public abstract class EasyBannerContainer extends FrameLayout {

    public EasyBannerContainer(Context context) {
        super(context);
    }

    public EasyBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyBannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void loadAd(final AdEventListener listener, Object... params);
}
