/*
 * Supplies an optional custom layout id and the toolbar settings that a coordinator delegate
 * builds from.
 */
package com.gardenor.core.coordinator.host;

import com.gardenor.core.coordinator.params.ToolbarParams;

public interface CoordinatorHost {
    int getLayoutResId();

    ToolbarParams getToolbarParams();
}
