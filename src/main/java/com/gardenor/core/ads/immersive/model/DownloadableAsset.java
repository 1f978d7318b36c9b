package com.gardenor.core.ads.immersive.model;

import android.text.TextUtils;

/**
 * An asset of a campaign to download: its URL and its type (0 = image, 1 = video).
 * Two assets with the same URL and type are equal, so a campaign lists each file once.
 */
public class DownloadableAsset {

    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    private final String mUrl;
    private final int mAssetType;

    public DownloadableAsset(String url, int assetType) {
        mUrl = url;
        mAssetType = assetType;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getAssetType() {
        return mAssetType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadableAsset)) {
            return false;
        }
        DownloadableAsset other = (DownloadableAsset) o;
        return mAssetType == other.mAssetType && TextUtils.equals(mUrl, other.mUrl);
    }

    @Override
    public int hashCode() {
        return 31 * (mUrl == null ? 0 : mUrl.hashCode()) + mAssetType;
    }
}
