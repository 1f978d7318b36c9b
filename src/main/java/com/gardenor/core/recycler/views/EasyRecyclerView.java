/*
 * A RecyclerView with discovery hooks that act only while mDiscoveryActivated is true. When an
 * adapter is set or swapped, it checks that the adapter is a DiscoveryRecyclerAdapter. Size and
 * configuration changes are forwarded to the DiscoveryBinder delegate when one is present.
 * Detaching recycles the adapter's discovery item view before the normal detach runs.
 */
package com.gardenor.core.recycler.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.gardenor.core.discovery.binding.DiscoveryBinder;
import com.gardenor.core.discovery.views.EasyDiscoveryItemView;
import com.gardenor.core.recycler.adapter.DiscoveryRecyclerAdapter;

public class EasyRecyclerView extends RecyclerView {

    private RecyclerView.OnScrollListener mDiscoveryScrollListener;

    /**
     * Gates every discovery hook below; it starts false.
     */
    private boolean mDiscoveryActivated = false;
    /**
     * Stored by setDiscoveryAnchorId; no shown method reads it.
     */
    private int mDiscoveryAnchorId = 0;
    private DiscoveryBinder mEasyDiscoveryDelegate;

    private void setEasyDelegate(DiscoveryBinder discoveryBinder) {
        mEasyDiscoveryDelegate = discoveryBinder;
    }

    private DiscoveryBinder getEasyDelegate() {
        return mEasyDiscoveryDelegate;
    }


    public void setDiscoveryAnchorId(int discoveryAnchorId) {
        mDiscoveryAnchorId = discoveryAnchorId;
    }


    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with defStyle 0.
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleViews) {
        super.swapAdapter(adapter, removeAndRecycleViews);
        // The check runs after super, so getAdapter() already returns the new adapter.
        checkDiscoveryAdapter();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        checkDiscoveryAdapter();
    }

    private void checkDiscoveryAdapter() {
        // A null adapter passes the check, so the adapter can be cleared even while discovery is
        // active.
        if (mDiscoveryActivated && getAdapter() != null && !(getAdapter() instanceof DiscoveryRecyclerAdapter)) {
            throw new IllegalArgumentException("Discovery is activated for this RecyclerView, so its Adapter must be an " + DiscoveryRecyclerAdapter.class.getSimpleName());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mDiscoveryActivated && getEasyDelegate() != null) {
            // Passes this view's bottom edge from getBottom(), not the new height h.
            getEasyDelegate().setBottom(getBottom());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDiscoveryActivated) {
            // The cast depends on setAdapter and swapAdapter having rejected any other adapter
            // type while the flag was set.
            EasyDiscoveryItemView discoveryView = ((DiscoveryRecyclerAdapter) getAdapter()).getDiscoveryItemView();
            if (discoveryView != null) discoveryView.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDiscoveryActivated && getEasyDelegate() != null) {
            // Runs after super has handled the new configuration, then asks the delegate to
            // schedule an update.
            getEasyDelegate().scheduleUpdate();
        }
    }
}
