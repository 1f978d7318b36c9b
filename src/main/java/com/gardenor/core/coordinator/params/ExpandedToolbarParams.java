/*
 * Extra settings for an expanded, collapsing app bar; a headerHeight of -1 means the default
 * dimension resource is used.
 */
package com.gardenor.core.coordinator.params;

import android.view.View;

public class ExpandedToolbarParams extends ToolbarParams {
    public View headerView;
    public int headerHeight = -1;
    public boolean fitsSystemWindows = true;

    public ExpandedToolbarParams() {
    }
}
