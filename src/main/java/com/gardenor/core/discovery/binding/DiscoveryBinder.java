/*
 * Translates a "pushed content" view down by up to the EasyDiscoveryView's final height, based on
 * a bottom coordinate the caller supplies. bind records the host, that coordinate and the view ids
 * (from XML attributes or defaults), and finds the enclosing EasyCoordinatorLayout. The views
 * themselves are looked up lazily on the first position update. updatePosition clamps the
 * translation between 0 and the final height and mirrors it to the discovery view's bitmap height.
 */
package com.gardenor.core.discovery.binding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.gardenor.core.R;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.core.discovery.models.EasyDiscoveryView;

public class DiscoveryBinder {
    private static final String LOG_TAG = DiscoveryBinder.class.getSimpleName();
    private static final boolean DEBUG = false;
    private EasyDiscoveryView mEasyDiscoveryView;
    private View mHost;
    private View mAnchorView;
    private View mDiscoveryViewParent;
    private View mDiscoveryPushedContent;
    private BindingConfig mConfig;
    /**
     * Holds the anchor's bottom; 0 means not yet measured, so it is read again on each update
     * until the anchor reports a non-zero bottom.
     */
    private int mHeaderHeight;
    public EasyCoordinatorLayout coordinatorLayout;
    /**
     * Makes sure the coordinator layout is invalidated only once, on the first update not caused
     * by a layout change.
     */
    boolean needsInvalidate = true;
    private int mBottom;
    /**
     * True only after all four views have been found; bind resets it so that a rebind looks them
     * up again.
     */
    private boolean mBound = false;

    public DiscoveryBinder() {
    }

    public void setBottom(int bottom) {
        this.mBottom = bottom;
    }

    /**
     * The config is reset to the default ids before the attributes are read, so ids from an
     * earlier bind do not carry over. No views are looked up here.
     */
    public void bind(View host, int bottom, AttributeSet attrs) {
        this.mHost = host;
        this.mBottom = bottom;
        this.mConfig = new BindingConfig();
        this.mBound = false;
        if(attrs != null) {
            this.readAttributes(this.mHost.getContext(), attrs);
        }

        // Walks up the parents to the nearest EasyCoordinatorLayout. If none is found, the field
        // keeps its earlier value, which is null on a first bind.
        ViewParent parent = this.mHost.getParent();

        while(parent != null) {
            if(parent instanceof EasyCoordinatorLayout) {
                this.coordinatorLayout = (EasyCoordinatorLayout)parent;
                break;
            }

            parent = parent.getParent();
        }

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // Each id falls back to its default when the attribute is missing. The TypedArray is
            // recycled in finally, even if a lookup throws.
            TypedArray attrsArr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EasyDiscoveryScrollView, 0, 0);

            try {
                this.mConfig.setAnchorId(attrsArr.getResourceId(R.styleable.EasyDiscoveryScrollView_anchor, R.id.easy_discovery_anchor));
                this.mConfig.setDiscoveryViewId(attrsArr.getResourceId(R.styleable.EasyDiscoveryScrollView_discovery_view, R.id.easy_discovery_view));
                this.mConfig.setPushedContentId(attrsArr.getResourceId(R.styleable.EasyDiscoveryScrollView_pushed_content, R.id.easy_discovery_pushed_content));
            } finally {
                attrsArr.recycle();
            }
        }

    }

    /**
     * Looks the views up only while not bound, so a failed lookup is retried on the next update.
     * The discovery view/parent checks and the pushed content/anchor checks are separate chains,
     * so one attempt can log two errors. The result is true only when all four views were found.
     */
    private boolean ensureBound() {
        if(!this.mBound) {
            this.findViews();
            this.mBound = true;
            if(this.mEasyDiscoveryView == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find a DiscoveryView in the host\'s view.");
                this.mBound = false;
            } else if(this.mDiscoveryViewParent == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the parent of the DiscoveryView in the host\'s view.");
                this.mBound = false;
            }

            if(this.mDiscoveryPushedContent == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the view containing the content to be pushed.");
                this.mBound = false;
            } else if(this.mAnchorView == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the anchor view that will be clipped to the bottom when scrolling - it must be contained within the \'pushed content view\'.");
                this.mBound = false;
            }
        }

        return this.mBound;
    }

    private void findViews() {
        this.mEasyDiscoveryView = (EasyDiscoveryView)this.mHost.findViewById(this.mConfig.getDiscoveryViewId());
        if(this.mEasyDiscoveryView != null) {
            this.mDiscoveryViewParent = (View)this.mEasyDiscoveryView.getParent();
        }

        this.mDiscoveryPushedContent = this.mHost.findViewById(this.mConfig.getPushedContentId());
        if(this.mDiscoveryPushedContent != null) {
            // The anchor is searched for only inside the pushed content, so an anchor elsewhere in
            // the host is not found.
            this.mAnchorView = this.mDiscoveryPushedContent.findViewById(this.mConfig.getAnchorId());
        }

    }

    public void updatePosition(boolean invalidate, boolean fromLayoutChange) {
        if(this.ensureBound()) {
            if(this.coordinatorLayout != null && !fromLayoutChange && this.needsInvalidate) {
                this.coordinatorLayout.invalidate();
                this.needsInvalidate = false;
            }

            // On the first bound update, this records the anchor's bottom and sets the parent's
            // height to the final height plus the pushed content's height. That is exactly the
            // space the content covers at full translation.
            if(this.mHeaderHeight == 0) {
                this.mHeaderHeight = this.mAnchorView.getBottom();
                ViewGroup.LayoutParams params = this.mDiscoveryViewParent.getLayoutParams();
                params.height = this.mEasyDiscoveryView.getFinalHeight() + this.mDiscoveryPushedContent.getHeight();
                this.mDiscoveryViewParent.setLayoutParams(params);
            }

            // With invalidate set, on a discovery view that keeps state and has been opened, the
            // content jumps straight to the full final height, and the parent gets matching bottom
            // padding.
            if(invalidate && this.mEasyDiscoveryView.isKeepState() && this.mEasyDiscoveryView.isHasBeenOpened()) {
                float finalHeight = (float)this.mEasyDiscoveryView.getFinalHeight();
                this.mDiscoveryPushedContent.setTranslationY(finalHeight);
                this.mDiscoveryViewParent.setPadding(0, 0, 0, (int)finalHeight);
                this.mEasyDiscoveryView.setBitmapHeight(finalHeight);
            } else if(!this.mEasyDiscoveryView.isKeepState() || !this.mEasyDiscoveryView.isHasBeenOpened() || invalidate) {
                // Example: with mBottom 900, header 300 and parent y 200 the raw value is 400,
                // which is clamped to 250 when the final height is 250. With mBottom 400 the raw
                // value is -100, which becomes 0.
                float newTranslationY = Math.min(Math.max(this.mBottom - this.mHeaderHeight - this.mDiscoveryViewParent.getY(), 0.0F), (float)this.mEasyDiscoveryView.getFinalHeight());
                // Writes only when the translation changes, so repeated calls at the same position
                // touch neither view.
                if(this.mDiscoveryPushedContent.getTranslationY() != newTranslationY) {
                    this.mDiscoveryPushedContent.setTranslationY(newTranslationY);
                    this.mEasyDiscoveryView.setBitmapHeight(newTranslationY);
                }
            }

        }
    }

    /**
     * Plain position update, without the state-restoring branch forced by invalidate.
     */
    public void update(boolean fromLayoutChange) {
        this.updatePosition(false, fromLayoutChange);
    }

    /**
     * Posts to the host's message queue, so the update runs after the current pass. Both flags are
     * true, so it can take the restoring branch and never invalidates the coordinator layout.
     */
    public void scheduleUpdate() {
        this.mHost.post(new Runnable() {
            @Override
            public void run() {
                DiscoveryBinder.this.updatePosition(true, true);
            }
        });
    }

    /**
     * Holds the three view ids, which default to the easy_discovery ids; each setter returns this
     * so calls can be chained.
     */
    public static class BindingConfig {
        private int mAnchorId;
        private int mDiscoveryViewId;
        private int mPushedContentId;

        public BindingConfig() {
            this.mAnchorId = R.id.easy_discovery_anchor;
            this.mDiscoveryViewId = R.id.easy_discovery_view;
            this.mPushedContentId = R.id.easy_discovery_pushed_content;
        }

        public int getAnchorId() {
            return this.mAnchorId;
        }

        public int getDiscoveryViewId() {
            return this.mDiscoveryViewId;
        }

        public int getPushedContentId() {
            return this.mPushedContentId;
        }

        public BindingConfig setAnchorId(int anchorId) {
            this.mAnchorId = anchorId;
            return this;
        }

        public BindingConfig setDiscoveryViewId(int discoveryViewId) {
            this.mDiscoveryViewId = discoveryViewId;
            return this;
        }

        public BindingConfig setPushedContentId(int pushedContentId) {
            this.mPushedContentId = pushedContentId;
            return this;
        }
    }
}
