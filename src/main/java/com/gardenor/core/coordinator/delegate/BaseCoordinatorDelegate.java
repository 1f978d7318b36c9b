/*
 * Shared base for the delegates. It reaches the app bar through the subclass's coordinator layout,
 * so getAppBarLayout only works once a subclass returns a non-null layout.
 */
package com.gardenor.core.coordinator.delegate;

import android.support.design.widget.AppBarLayout;

import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;

public abstract class BaseCoordinatorDelegate {
    public BaseCoordinatorDelegate() {
    }

    public abstract EasyCoordinatorLayout getCoordinatorLayout();

    public AppBarLayout getAppBarLayout() {
        return this.getCoordinatorLayout().getEasyAppBarLayout();
    }
}
