/*
 * Marker type for hosts of the drawer delegate; it adds nothing to FragmentHost.
 */
package com.gardenor.core.coordinator.host;

public interface DrawerHost extends FragmentHost {
}
