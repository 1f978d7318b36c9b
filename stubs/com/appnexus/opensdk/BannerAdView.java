package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppNexus SDK's banner: answers as an ad server with no ad to deliver. Each
 * loadAd reports UNABLE_TO_FILL to the listener on the main thread, after the call returns.
 */
public class BannerAdView extends AdView {

    private String mPlacementId;
    private int mAdWidth;
    private int mAdHeight;
    private boolean mOpensNativeBrowser;
    private boolean mExpandsToFitScreenWidth;
    private final Map<String, String> mCustomKeywords = new HashMap<>();
    private AdListener mAdListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacementID(String placementId) {
        mPlacementId = placementId;
    }

    public void setAdSize(int width, int height) {
        mAdWidth = width;
        mAdHeight = height;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        mOpensNativeBrowser = opensNativeBrowser;
    }

    public void setExpandsToFitScreenWidth(boolean expandsToFitScreenWidth) {
        mExpandsToFitScreenWidth = expandsToFitScreenWidth;
    }

    public void addCustomKeywords(String key, String value) {
        mCustomKeywords.put(key, value);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always returns true and sends no request; the real AppNexus BannerAdView fetches an ad from
     * its server.
     */
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdRequestFailed(BannerAdView.this, ResultCode.UNABLE_TO_FILL);
                }
            }
        });
        return true;
    }
}
