package com.gardenor.core.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Decorates a pinned item in the recycler view, ensuring that it stays on top and
 * is replaced by the next section's pinned item as it approaches.
 *
 * Handles only linear layout.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = PinnedHeaderDecoration.class.getSimpleName();

    private RecyclerView.Adapter mAdapter = null;
    private View mPinnedItemView = null;
    private int mPinnedItemPosition = -1;
    private int mPinnedItemTop;
    private Rect mClipBounds;
    private int mClipSaveCount;
    private Map<Integer, Boolean> mPinnedViewTypes = new HashMap<>();

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This runs on every draw, so the pinned view follows scrolling and picks up a change of
        // adapter.
        updatePinnedItem(parent);

        if(mPinnedItemView != null) {
            // The probe point is one pixel below the pinned view's bottom, at mid-width. If the
            // child there is the next pinned item, the current one is pushed up by the overlap.
            // For example, height 40 and next header top 30 give a top of -10.
            int topPinnedChildTransition = mPinnedItemView.getTop() + mPinnedItemView.getHeight();
            int x = c.getWidth() / 2;
            int y = topPinnedChildTransition + 1;
            View child = parent.findChildViewUnder(x, y);
            if (isPinnedChild(parent, child)) {
                mPinnedItemTop = child.getTop() - mPinnedItemView.getHeight();
            }
            else {
                mPinnedItemTop = 0;
            }
            // The top of the canvas is clipped away so list items are not drawn beneath the pinned
            // view. The clip is saved so that onDrawOver can lift it again.
            mClipBounds = c.getClipBounds();
            mClipBounds.top = mPinnedItemTop + mPinnedItemView.getHeight();
            mClipSaveCount = c.save();
            c.clipRect(mClipBounds);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(mPinnedItemView != null) {
            // The clip set in onDraw is lifted so that the pinned view, drawn at mPinnedItemTop, is
            // not cut off by it (a canvas no longer accepts growing clips from API 28).
            c.restoreToCount(mClipSaveCount);
            c.save();
            // The view is laid out at 0,0, so translating the canvas is what places it at
            // mPinnedItemTop.
            c.translate(0, mPinnedItemTop);
            mPinnedItemView.draw(c);
            c.restore();
        }
    }

    private void updatePinnedItem(RecyclerView parent) {
        updateAdapter(parent);
        if (mAdapter == null) {
            return;
        }

        RecyclerView.LayoutManager layoutmanager = parent.getLayoutManager();
        if(layoutmanager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) layoutmanager;

            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int position = findPinnedPosition(firstVisiblePosition);

            if(position == -1) {
                // When no pinned item is at or above the first visible one, a bare View takes its
                // place. It has zero height, so nothing shows and no items are clipped.
                createPinnedView(parent.getContext());
            }
            else if(position >= 0 && mPinnedItemPosition != position) {
                mPinnedItemPosition = position;
                int viewType = mAdapter.getItemViewType(position);

                // This holder is separate from the RecyclerView's children and is never attached,
                // so it has to be measured and laid out by hand below.
                RecyclerView.ViewHolder viewHolder = mAdapter.createViewHolder(parent, viewType);
                mAdapter.bindViewHolder(viewHolder, position);

                mPinnedItemView = viewHolder.itemView;
                ViewGroup.LayoutParams layoutParams = mPinnedItemView.getLayoutParams();
                if(layoutParams == null) {
                    // Used when the item view has no layout params: full width and wrapped height.
                    layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPinnedItemView.setLayoutParams(layoutParams);
                }

                // specs for the pinned view
                int widthSpec, heightSpec;
                int widthMode = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
                int widthSize = layoutParams.height >= 0 ? layoutParams.height
                        : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
    
                // enforce spec constraints
                if(widthMode == View.MeasureSpec.UNSPECIFIED) {
                    widthMode = View.MeasureSpec.EXACTLY;
                }
                // Caps the size at the parent's height minus its vertical padding.
                if(widthSize > (parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom())) {
                    widthSize = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                }

                // The width is always exact: the parent's width minus its horizontal padding.
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth()
                        - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
                
                mPinnedItemView.measure(widthSpec, heightSpec);
                mPinnedItemView.layout(0, 0, mPinnedItemView.getMeasuredWidth(), mPinnedItemView.getMeasuredHeight());
            }
        }
    }

    /**
     * Returns the adapter position of the pinned item, if any, or NO_POSITION if not found.
     * @param fromPosition Layout position from which to start the search
     */
    private int findPinnedPosition(int fromPosition) {
        if (fromPosition > mAdapter.getItemCount()) return RecyclerView.NO_POSITION;

        // Search backwards for the nearest pinned item
        for (int adapterPos = fromPosition; adapterPos >= 0; adapterPos--) {
            final int type = mAdapter.getItemViewType(adapterPos);

            if (isPinnedViewType(type)) {
                return adapterPos;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private boolean isPinnedViewType(int viewType) {
        // Results are cached per view type. The cache is cleared whenever the adapter changes.
        if(!mPinnedViewTypes.containsKey(viewType)) {
            mPinnedViewTypes.put(viewType, (((PinnedHeaderAdapter) mAdapter).getPinnedViewType() == viewType));
        }
        return mPinnedViewTypes.get(viewType);
    }

    private boolean isPinnedChild(RecyclerView parent, View child) {
        int position = parent.getChildPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int viewType = mAdapter.getItemViewType(position);

        return isPinnedViewType(viewType);
    }

    private void updateAdapter(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Any change of adapter drops the current pinned view. An adapter that does not implement
        // PinnedHeaderAdapter turns pinning off, because mAdapter stays null.
        if(mAdapter != adapter) {
            resetPinnedItem();
            if(adapter instanceof PinnedHeaderAdapter) {
                mAdapter = adapter;
            }
            else {
                mAdapter = null;
            }
        }
    }

    private void resetPinnedItem() {
        mPinnedItemView = null;
        mPinnedItemPosition = RecyclerView.NO_POSITION;
        mPinnedViewTypes.clear();
    }

    private void createPinnedView(final Context context) {
        mPinnedItemView = new View(context);
        mPinnedItemPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Adapter interface that is needed to determine which corresponds to the pinned header.
     */
    public static interface PinnedHeaderAdapter {
        public int getPinnedViewType();
    }

}
