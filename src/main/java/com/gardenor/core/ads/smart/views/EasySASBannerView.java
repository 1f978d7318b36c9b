/*
 * Banner view that lets an OpenListener intercept an ad's open. When the listener accepts the URL,
 * the view does its own click bookkeeping instead of the library's open and then reports onOpened.
 * Otherwise it falls back to SASBannerView.open. onClosed is sent after every open while a
 * listener is set.
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.smartadserver.android.library.SASBannerView;
import com.gardenor.core.ads.smart.callbacks.OpenListener;
import com.gardenor.util.network.NetworkTasks;

public class EasySASBannerView extends SASBannerView {
    private static final String TAG = "ObservableBannerView";
    private OpenListener mOnOpenListener;

    public EasySASBannerView(Context context) {
        super(context);
    }

    public EasySASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOpenListener(OpenListener onOpenListener) {
        mOnOpenListener = onOpenListener;
    }

    /**
     * Fires the click pixel asynchronously, forces the viewability pixels, marks the ad as opened,
     * and then either collapses or releases the MRAID video player. Any exception is logged and
     * swallowed, so open still goes on to call onOpened.
     */
    protected void handleClick() {
        try {
            NetworkTasks.prefetchAsync(mAdElement.getClickPixelUrl());
            forceFireViewabilityPixels();
            mAdWasOpened = true;
            if (isCloseOnclick()) {
                collapse();
            } else {
                mAdViewController.mMRAIDVideoController.releasePlayer();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to replicate SAS behavior", e);
        }
    }

    @Override
    public final void open(String url) {
        // The "sas:click" placeholder is replaced by the ad element's click URL before the
        // listener sees it.
        if ("sas:click".equals(url)) {
            url = mAdElement.getClickUrl();
        }
        if (mOnOpenListener != null && mOnOpenListener.shouldOpen(url)) {
            handleClick();
            mOnOpenListener.onOpened(url);
        } else {
            super.open(url);
        }
        // Called whether the listener handled the URL or the superclass opened it.
        if (mOnOpenListener != null) {
            mOnOpenListener.onClosed(url);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before the superclass teardown, so any later open goes straight
        // to super.open with no callbacks.
        mOnOpenListener = null;
        super.onDestroy();
    }
}
