package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Stand-in for the Smart AdServer SDK's interstitial view: answers as an ad server with no ad to
 * deliver (see SASAdView).
 */
public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }

    public SASInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
