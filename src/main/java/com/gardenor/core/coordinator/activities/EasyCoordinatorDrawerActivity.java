/*
 * Drawer variant of the coordinator activity. It creates a DrawerCoordinatorDelegate on first use,
 * registers itself as that delegate's host in the constructor, and lets the delegate build the
 * drawer layout in onCreate after the superclass has run. Unlike the plain activity, it offers no
 * onLayoutReady hook.
 */
package com.gardenor.core.coordinator.activities;

import android.os.Bundle;

import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.core.coordinator.delegate.DrawerCoordinatorDelegate;
import com.gardenor.core.coordinator.host.DrawerHost;

public abstract class EasyCoordinatorDrawerActivity extends EasyBaseActivity implements DrawerHost {
    private DrawerCoordinatorDelegate mDelegate;

    private DrawerCoordinatorDelegate getDrawerDelegate() {
        synchronized(this) {
            if(this.mDelegate == null) {
                this.mDelegate = new DrawerCoordinatorDelegate();
            }

            return this.mDelegate;
        }
    }

    public EasyCoordinatorDrawerActivity() {
        this.getDrawerDelegate().setHost(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getDrawerDelegate().initLayout(savedInstanceState);
    }
}
