/*
 * Activity base class that builds its screen through a CoordinatorDelegate, which is created on
 * first use. The constructor registers the activity as the delegate's host. onCreate runs the
 * superclass first, then has the delegate set the layout, bind the toolbar settings and add the
 * content fragment. It then calls onLayoutReady, so subclasses can reach the finished views there.
 */
package com.gardenor.core.coordinator.activities;

import android.os.Bundle;

import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.core.coordinator.delegate.CoordinatorDelegate;
import com.gardenor.core.coordinator.host.FragmentHost;

public abstract class EasyCoordinatorActivity extends EasyBaseActivity implements FragmentHost {
    private CoordinatorDelegate mDelegate;

    protected CoordinatorDelegate getCoordinatorDelegate() {
        synchronized(this) {
            if(this.mDelegate == null) {
                this.mDelegate = new CoordinatorDelegate();
            }

            return this.mDelegate;
        }
    }

    public EasyCoordinatorActivity() {
        this.getCoordinatorDelegate().setHost(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getCoordinatorDelegate().initLayout(savedInstanceState);
        this.onLayoutReady();
    }

    public void onLayoutReady() {
    }
}
