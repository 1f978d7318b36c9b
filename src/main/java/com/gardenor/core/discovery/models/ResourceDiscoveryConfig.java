package com.gardenor.core.discovery.models;

/**
 * Holds a drawable resource id that EasyDiscoveryView decodes off the main thread.
 */
public class ResourceDiscoveryConfig extends DiscoveryConfig {

    private int mBitmapResId = 0;

    ResourceDiscoveryConfig() {}

    public int getBitmapResId() {
        return mBitmapResId;
    }
}
