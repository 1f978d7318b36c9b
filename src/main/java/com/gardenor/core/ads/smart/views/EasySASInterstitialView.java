/*
 * Interstitial view with the same open interception as the banner view, which also records how it
 * was dismissed. mStatus holds a code from the last relevant event: 1 on open, 2 when a close
 * button is added, 3 when a close area is added or on reset, and 5 on back key-down while a
 * listener is set. closeImpl reports this code once through onInterstitialClosed, and reset allows
 * the view to report another close.
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.smartadserver.android.library.SASInterstitialView;
import com.gardenor.core.ads.smart.callbacks.OpenListener;
import com.gardenor.util.network.NetworkTasks;

public class EasySASInterstitialView extends SASInterstitialView {
    private static final String TAG = "EasySASInterstitialView";
    private InterstitialOpenListener mOnOpenListener;

    public void setAdOpenListener(InterstitialOpenListener onOpenListener) {
        mOnOpenListener = onOpenListener;
    }

    public EasySASInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
    public void open(String url) {
        // Set before anything else, so a close after an open reports 1 unless a later event
        // overwrites it.
        mStatus = 1;
        if ("sas:click".equals(url)) {
            url = mAdElement.getClickUrl();
        }
        if (mOnOpenListener != null && mOnOpenListener.shouldOpen(url)) {
            handleClick();
            mOnOpenListener.onOpened(url);
        } else {
            super.open(url);
        }
        if (mOnOpenListener != null) {
            mOnOpenListener.onClosed(url);
        }
    }

    /**
     * The listener that will be called when ads will be handled.
     */
    public interface InterstitialOpenListener extends OpenListener {

        /**
         * Called when interstitial has been closed.
         *
         * @param interstitialView the closed interstitial
         * @param status how the interstitial was closed
         */
        void onInterstitialClosed(SASInterstitialView interstitialView, int status);

    }

    /**
     * Keeps onInterstitialClosed to one call per display even if closeImpl runs more than once;
     * only reset clears it.
     */
    private boolean mClosed = false;
    /**
     * Starts at 3, the same value that addCloseArea and reset assign.
     */
    private int mStatus = 3;

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public void closeImpl() {
        super.closeImpl();
        // super.closeImpl runs on every call; only the listener callback is gated by mClosed.
        if(!mClosed) {
            mClosed = true;
            if (mOnOpenListener != null) {
                mOnOpenListener.onInterstitialClosed(this, mStatus);
            }
        }
    }

    @Override
    public void addCloseButton(final View.OnClickListener closeListener) {
        // The status changes when the button is added, not when it is clicked, so it reflects the
        // most recent event before closing.
        mStatus = 2;
        super.addCloseButton(wrapCloseListener(closeListener));
    }

    @Override
    public void addCloseArea(final View.OnClickListener closeListener) {
        mStatus = 3;
        super.addCloseArea(wrapCloseListener(closeListener));
    }

    /**
     * The wrapper only forwards the click; it does not change mStatus.
     */
    public View.OnClickListener wrapCloseListener(final View.OnClickListener closeListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClick(v);
            }
        };
    }

    private static final int STATUS_CLOSED_BACKBUTTON = 5;

    @Override
    public boolean onKeyPreIme(int keyCode, final KeyEvent event) {
        // Only key-down of the back key counts, and the status changes only while a listener is
        // set; the event is always passed on to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(mOnOpenListener != null) {
                mStatus = STATUS_CLOSED_BACKBUTTON;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void reset() {
        // Clears the closed flag and restores status 3, so a reused view reports its next close.
        super.reset();
        mClosed = false;
        mStatus = 3;
    }
}
