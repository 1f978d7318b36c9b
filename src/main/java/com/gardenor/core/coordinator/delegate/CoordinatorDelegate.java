/*
 * Builds the coordinator screen for a FragmentHost. initLayout reads the host's toolbar params,
 * sets the layout picked by getLayoutId and binds the params to the EasyCoordinatorLayout found in
 * it. On a fresh start it adds the content fragment, and it removes the app-bar elevation when the
 * params ask for none. setHost must be called before initLayout, because every step goes through
 * the host.
 */
package com.gardenor.core.coordinator.delegate;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.gardenor.core.R;
import com.gardenor.core.coordinator.host.FragmentHost;
import com.gardenor.core.coordinator.params.ExpandedToolbarParams;
import com.gardenor.core.coordinator.params.ToolbarParams;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;

public class CoordinatorDelegate extends BaseCoordinatorDelegate {
    private EasyCoordinatorLayout mEasyCoordinatorLayout;
    protected FragmentHost host;
    protected ToolbarParams toolbarParams;

    public CoordinatorDelegate() {
    }

    public void setHost(FragmentHost host) {
        this.host = host;
    }

    public void initLayout(Bundle savedInstanceState) {
        // The params are read first because getLayoutId, called on the next line, picks the layout
        // from them.
        this.toolbarParams = this.host.getToolbarParams();
        this.host.setContentView(this.getLayoutId());
        this.mEasyCoordinatorLayout = (EasyCoordinatorLayout)this.host.findViewById(R.id.easy_coordinator_layout);
        this.mEasyCoordinatorLayout.bindToolbarParams(this.toolbarParams);
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only when there is no saved state.
        if(savedInstanceState == null) {
            Fragment contentFragment = this.host.getContentFragment();
            if(contentFragment != null) {
                this.host.getSupportFragmentManager().beginTransaction().replace(R.id.easy_home_content_fragment, contentFragment, "EASY_CONTENT_FRAGMENT_TAG").commit();
            }
        }

        // Null params skip this step, since the app bar was removed in that case. Below Lollipop
        // it clears the content frame's foreground; from Lollipop on it sets the app bar's target
        // elevation to zero.
        if(this.toolbarParams != null && !this.toolbarParams.elevated) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((FrameLayout)this.host.findViewById(R.id.easy_home_content_fragment)).setForeground(null);
            } else {
                this.getAppBarLayout().setTargetElevation(0.0F);
            }
        }

    }

    /**
     * A non-zero id from the host wins. Otherwise, ExpandedToolbarParams with fitsSystemWindows
     * true select easy_coordinator_fit, and any other params, null included, select
     * easy_coordinator.
     */
    public int getLayoutId() {
        int layoutId = this.host.getLayoutResId();
        if(layoutId == 0) {
            if(this.toolbarParams instanceof ExpandedToolbarParams) {
                if(((ExpandedToolbarParams)this.toolbarParams).fitsSystemWindows) {
                    layoutId = R.layout.easy_coordinator_fit;
                } else {
                    layoutId = R.layout.easy_coordinator;
                }
            } else {
                layoutId = R.layout.easy_coordinator;
            }
        }

        return layoutId;
    }

    @Override
    public EasyCoordinatorLayout getCoordinatorLayout() {
        return this.mEasyCoordinatorLayout;
    }
}
