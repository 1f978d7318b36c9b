/*
 * Scroll view that reports its visible bottom edge, in content coordinates, to a lazily created
 * DiscoveryBinder on scroll and resize. It asks the binder for an update on scroll and on
 * configuration change.
 */
package com.gardenor.core.discovery.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.gardenor.core.discovery.binding.DiscoveryBinder;
import com.gardenor.util.view.StableScrollView;

public class EasyDiscoveryScrollView extends StableScrollView {
    private DiscoveryBinder mEasyDiscoveryDelegate;

    private DiscoveryBinder getEasyDelegate() {
        synchronized (this) {
            if (this.mEasyDiscoveryDelegate == null) {
                this.mEasyDiscoveryDelegate = new DiscoveryBinder();
            }
            return this.mEasyDiscoveryDelegate;
        }
    }

    public EasyDiscoveryScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // During construction the height is still 0, so the first bottom is just the scroll offset
        // minus top padding; onSizeChanged corrects it.
        getEasyDelegate().bind(this, getViewportBottom(), attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getEasyDelegate().setBottom(getViewportBottom());
        // Passes true when the vertical offset grew, meaning the content moved toward its end.
        getEasyDelegate().update(oldt < t);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getEasyDelegate().scheduleUpdate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getEasyDelegate()!= null) {
            getEasyDelegate().setBottom(getViewportBottom());
        }
    }

    private int getViewportBottom() {
        // For example, scrollY 300, height 800 and top padding 20 give 1080.
        return getScrollY() + getHeight() - getPaddingTop();
    }
}
