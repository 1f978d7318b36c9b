package com.gardenor.core.ads.immersive.model;

/**
 * A downloaded file of a campaign.
 */
public class DownloadedAsset {

    private final String mPath;

    public DownloadedAsset(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
