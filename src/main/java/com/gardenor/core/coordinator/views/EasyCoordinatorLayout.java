/*
 * CoordinatorLayout that configures its own app bar from a ToolbarParams object. bindToolbarParams
 * looks up the collapsing toolbar, app bar and toolbar by id, so it must run after the layout's
 * children exist. It then applies the basic settings and, for ExpandedToolbarParams, the header,
 * scroll and height settings, which overwrite the scroll flags set first. The stored params later
 * decide where setTitle puts the title.
 */
package com.gardenor.core.coordinator.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.gardenor.core.R;
import com.gardenor.core.coordinator.params.ExpandedToolbarParams;
import com.gardenor.core.coordinator.params.ToolbarParams;

public class EasyCoordinatorLayout extends CoordinatorLayout {
    private AppBarLayout mEasyAppBarLayout;
    private Toolbar mEasyToolbar;
    private CollapsingToolbarLayout mEasyCollapsingToolbarLayout;
    private ToolbarParams easyToolbarParams;

    public EasyCoordinatorLayout(Context context) {
        super(context);
    }

    public EasyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null params remove the whole app bar. Otherwise the params are applied only when the
     * collapsing toolbar's layout params are AppBarLayout.LayoutParams, because both apply methods
     * cast them to that type. In any other case the params are stored and nothing else changes.
     */
    public void bindToolbarParams(ToolbarParams params) {
        this.easyToolbarParams = params;
        this.mEasyCollapsingToolbarLayout = (CollapsingToolbarLayout)this.findViewById(R.id.easy_collapsing_toolbar);
        this.mEasyAppBarLayout = (AppBarLayout)this.findViewById(R.id.easy_appbar_layout);
        this.mEasyToolbar = (Toolbar)this.findViewById(R.id.easy_toolbar);
        if(params == null) {
            this.removeView(this.mEasyAppBarLayout);
        } else if(this.mEasyCollapsingToolbarLayout.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            this.applyToolbarParams(params);
            if(params instanceof ExpandedToolbarParams) {
                this.applyExpandedParams((ExpandedToolbarParams)params);
            }
        }

    }

    protected void applyToolbarParams(ToolbarParams params) {
        AppBarLayout.LayoutParams collapsingToolbarLayoutParams = (AppBarLayout.LayoutParams)this.mEasyCollapsingToolbarLayout.getLayoutParams();
        // 0 pins the toolbar.
        collapsingToolbarLayoutParams.setScrollFlags(params.scrollable?AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS:0);
        // setTitle reads easyToolbarParams, which bindToolbarParams has already stored, to decide
        // between the collapsing title and the plain toolbar title.
        this.setTitle(params.title);
        if(params.customView != null) {
            this.mEasyToolbar.addView(params.customView);
        }

    }

    /**
     * Adds the header view at index 0, so it sits behind the collapsing toolbar's other children
     * and fills it.
     */
    protected void applyExpandedParams(ExpandedToolbarParams params) {
        // Later in this method these params get new flags. Non-scrollable params get scroll plus
        // exit-until-collapsed, so the bar shrinks to the toolbar and stops there. Scrollable
        // params get plain scroll, so the whole bar can leave the screen.
        AppBarLayout.LayoutParams collapsingToolbarLayoutParams = (AppBarLayout.LayoutParams)this.mEasyCollapsingToolbarLayout.getLayoutParams();
        if(params.headerView != null) {
            ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.headerView.setLayoutParams(headerParams);
            this.mEasyCollapsingToolbarLayout.addView(params.headerView, 0);
        }

        // Overrides the flags from applyToolbarParams.
        collapsingToolbarLayoutParams.setScrollFlags(!params.scrollable?AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED:AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        ViewGroup.LayoutParams appBarLayoutParams = this.mEasyAppBarLayout.getLayoutParams();
        // A headerHeight of -1 uses easy_expanded_appbar_height, read as pixels with getDimension
        // and truncated to an int. Any other value, such as 400, is used as a pixel height
        // directly.
        appBarLayoutParams.height = params.headerHeight == -1?(int)this.getResources().getDimension(R.dimen.easy_expanded_appbar_height):params.headerHeight;
        // When fitsSystemWindows is false, the views' existing setting is left as it is rather
        // than being set to false.
        if(params.fitsSystemWindows) {
            this.mEasyAppBarLayout.setFitsSystemWindows(true);
            if(params.headerView != null) {
                params.headerView.setFitsSystemWindows(true);
            }
        }

    }

    /**
     * A null title is treated as empty. With ExpandedToolbarParams, a non-empty title goes to the
     * collapsing toolbar with its title enabled, while an empty one disables that title and clears
     * the plain toolbar's. With any other params, null included, the plain Toolbar always shows
     * the title and the collapsing title stays disabled.
     */
    public void setTitle(String title) {
        if(title == null) {
            title = "";
        }

        if(this.easyToolbarParams instanceof ExpandedToolbarParams) {
            if(TextUtils.isEmpty(title)) {
                this.mEasyCollapsingToolbarLayout.setTitleEnabled(false);
                this.mEasyToolbar.setTitle(title);
            } else {
                this.mEasyCollapsingToolbarLayout.setTitleEnabled(true);
                this.mEasyCollapsingToolbarLayout.setTitle(title);
            }
        } else {
            this.mEasyCollapsingToolbarLayout.setTitleEnabled(false);
            this.mEasyToolbar.setTitle(title);
        }

    }

    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout() {
        return this.mEasyCollapsingToolbarLayout;
    }

    public AppBarLayout getEasyAppBarLayout() {
        return this.mEasyAppBarLayout;
    }

    public Toolbar getEasyToolbar() {
        return this.mEasyToolbar;
    }
}
