/*
 * Drawer version of CoordinatorDelegate that always sets the drawer layout, ignoring the host's
 * layout id and the toolbar params. After the base setup, it looks up the drawer and navigation
 * views in that layout.
 */
package com.gardenor.core.coordinator.delegate;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.gardenor.core.R;
import com.gardenor.core.navigation.views.EasyNavigationView;

public class DrawerCoordinatorDelegate extends CoordinatorDelegate {
    private DrawerLayout mDrawerLayout;
    private EasyNavigationView mEasyNavigationView;

    public DrawerCoordinatorDelegate() {
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState);
        this.mDrawerLayout = (DrawerLayout)this.host.findViewById(R.id.easy_drawer_layout);
        this.mEasyNavigationView = (EasyNavigationView)this.host.findViewById(R.id.easy_navigation_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.easy_coordinator_drawer;
    }
}
