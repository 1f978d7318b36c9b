/*
 * Frame that stacks a discovery view and a content container, both full width and wrapping their
 * height. Callers place their content through setView and pass the config through to the discovery
 * view. The discovery view keeps its bitmap when detached, so recycle must be called to free it.
 */
package com.gardenor.core.discovery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gardenor.core.R;
import com.gardenor.core.discovery.models.EasyDiscoveryView;
import com.gardenor.core.discovery.models.DiscoveryConfig;

public class EasyDiscoveryItemView extends FrameLayout {

    private EasyDiscoveryView mEasyDiscoveryView;
    private FrameLayout mContainer;

    public EasyDiscoveryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    @Deprecated
    public void addView(View child) {
      // Only this one-argument overload is blocked; init adds its children through super with
      // layout params.
      throw new IllegalArgumentException("You can't call addView on this widget - call setView instead.");
    }

    public void setView(View child) {
        // Replaces any earlier content so the container holds a single child.
        mContainer.removeAllViews();
        mContainer.addView(child);
    }

    private void init() {
        setClipToPadding(false);
        mEasyDiscoveryView = new EasyDiscoveryView(getContext());
        mEasyDiscoveryView.setId(R.id.easy_discovery_view);
        mEasyDiscoveryView.setAutoRecycle(false);
        super.addView(mEasyDiscoveryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContainer = new FrameLayout(getContext());
        mContainer.setId(R.id.easy_discovery_pushed_content);
        super.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    public void setConfig(DiscoveryConfig config) {
        mEasyDiscoveryView.setConfig(config);
    }

    public void recycle(){
        mEasyDiscoveryView.recycleBitmap();
    }
}
