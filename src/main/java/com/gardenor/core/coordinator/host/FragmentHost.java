/*
 * Host calls the delegate needs to set the content view, find views and place the content
 * fragment. Their signatures match those of a support FragmentActivity.
 */
package com.gardenor.core.coordinator.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface FragmentHost extends CoordinatorHost {
    FragmentManager getSupportFragmentManager();

    void setContentView(int layoutResId);

    Fragment getContentFragment();

    <T extends View> T findViewById(int id);
}
