/*
 * Config whose bitmap is handed straight to the discovery view without loading.
 */
package com.gardenor.core.discovery.models;

import android.graphics.Bitmap;

public class ImageDiscoveryConfig extends DiscoveryConfig {
    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public ImageDiscoveryConfig(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
