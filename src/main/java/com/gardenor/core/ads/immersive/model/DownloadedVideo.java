package com.gardenor.core.ads.immersive.model;

/**
 * A downloaded video and the path of its thumbnail (null when none could be made).
 */
public class DownloadedVideo extends DownloadedAsset {

    private final String mThumbPath;

    public DownloadedVideo(String path, String thumbPath) {
        super(path);
        mThumbPath = thumbPath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }
}
