/*
 * Config naming a drawable resource that the discovery view decodes off the main thread.
 */
package com.gardenor.core.discovery.models;

public class ResourceDiscoveryConfig extends DiscoveryConfig {

    private int mBitmapResId = 0;

    public ResourceDiscoveryConfig(int bitmapResId) {
        mBitmapResId = bitmapResId;
    }

    public int getBitmapResId() {
        return mBitmapResId;
    }
}
