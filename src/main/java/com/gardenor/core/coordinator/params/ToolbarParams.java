/*
 * Basic toolbar settings; by default the toolbar is pinned, elevated and has no title.
 */
package com.gardenor.core.coordinator.params;

import android.view.View;

public class ToolbarParams {
    public String title;
    public boolean scrollable = false;
    public boolean elevated = true;
    public View customView;

    public ToolbarParams() {
    }
}
