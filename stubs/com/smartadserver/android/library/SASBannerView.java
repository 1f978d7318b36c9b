package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Stand-in for the Smart AdServer SDK's banner view: answers as an ad server with no ad to
 * deliver (see SASAdView).
 */
public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
