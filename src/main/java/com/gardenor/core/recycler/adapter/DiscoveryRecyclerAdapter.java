/*
 * Extends the discovery adapter base with private state for one discovery item (a visibility flag,
 * its view and a view type), of which only the view can be read from outside, through its getter.
 */
package com.gardenor.core.recycler.adapter;

import android.support.v7.widget.RecyclerView;

import com.gardenor.core.discovery.views.EasyDiscoveryItemView;
import com.gardenor.core.recycler.decoration.PinnedHeaderDecoration;

/**
 * Base {@link android.support.v7.widget.RecyclerView.Adapter} of Easy*RecyclerView.
 * Used to add discovery methods to your class.
 */
public abstract class DiscoveryRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<VH> implements PinnedHeaderDecoration.PinnedHeaderAdapter {

    private boolean mIsDiscoveryItemVisible;

    private EasyDiscoveryItemView mDiscoveryItemView;

    private int mDiscoveryItemRealViewType;

    public EasyDiscoveryItemView getDiscoveryItemView() {
        return mDiscoveryItemView;
    }

}
