package com.gardenor.core.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.gardenor.core.discovery.models.DiscoveryConfig;
import com.gardenor.core.recycler.decoration.PinnedHeaderDecoration;

/**
 * Base {@link android.support.v7.widget.RecyclerView.Adapter} of Easy*RecyclerView.
 * Used to add discovery methods to your class.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements PinnedHeaderDecoration.PinnedHeaderAdapter {

    /**
     * Returns true if given item is a discovery item, which spans all columns in a grid.
     *
     * @param itemType the item to check
     * @return true if this is a discovery item
     */
    public abstract boolean isDiscoveryType(int itemType);

    /**
     * Binds the discovery item with given config.
     *
     * @param context the context
     * @param config  the discovery config
     */
    public abstract void bindDiscoveryItem(Context context, DiscoveryConfig config);

    /**
     * Returns 0 by default, so PinnedHeaderDecoration pins items whose view type is 0. Override
     * this to pin a different view type.
     */
    @Override
    public int getPinnedViewType() {
        return 0;
    }
}
