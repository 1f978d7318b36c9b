package com.gardenor.core.recycler.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener to call onLoadMore when required.
 */
abstract public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int mPreviousTotal = 0; // The total number of items in the dataset after the last load
    private boolean mLoading = true; // True if we are still waiting for the last set of data to load.
    private int mVisibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    private int mCurrentPage = 1;

    int firstVisibleItemPosition;
    int visibleItemCount;
    int totalItemCount;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Zero-delta callbacks, such as those after a layout pass, are ignored.
        if(dx != 0 || dy != 0) {
            checkLoadMore(recyclerView);
        }
    }

    /**
     * mLoading is left unchanged; with the total back at 0, any non-empty list clears it on the
     * next check.
     */
    public void resetPaging() {
        mCurrentPage = 1;
        mPreviousTotal = 0;
    }

    public void checkLoadMore(RecyclerView recyclerView) {
        totalItemCount = mLinearLayoutManager.getItemCount();
        visibleItemCount = mLinearLayoutManager.getChildCount();
        firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();

        if(mLoading) {//Do not fetch more items if we are already loading
            // The wait ends only when the item count grows past the last total, so a load that
            // adds nothing blocks further loads.
            if(totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
            }
        }
        // Fires when the last visible item nears the end. With first 12, 8 visible, 25 total and
        // threshold 5, 20 >= 20 triggers a load.
        if (!mLoading && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - mVisibleThreshold)) {
            // End has been reached
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
