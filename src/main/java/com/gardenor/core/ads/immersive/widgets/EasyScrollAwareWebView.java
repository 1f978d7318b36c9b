/*
 * Extends WebView so that a single listener, set through setOnScrollListener, hears every scroll
 * position change after the WebView has handled it itself.
 */
package com.gardenor.core.ads.immersive.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * SCROLL AWARE WEB VIEW
 */
public class EasyScrollAwareWebView extends WebView {

    /**
     * Only one listener is held; setting a new one replaces the old, and setting null stops
     * forwarding.
     */
    private OnScrollListener mOnScrollListener;

    public EasyScrollAwareWebView(Context context) {
        super(context);
    }

    public EasyScrollAwareWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyScrollAwareWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollListener {
        public void onScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the arguments in the same order: new x, new y, old x, old y; with no
        // listener set, only the WebView's own handling runs.
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
    }
}
