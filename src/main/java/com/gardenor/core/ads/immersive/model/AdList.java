package com.gardenor.core.ads.immersive.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the campaign list JSON: {"ads": [...]}.
 *
 * @see EasyImmersiveAd
 */
public class AdList {

    @SerializedName("ads")
    private List<EasyImmersiveAd> mAds;

    public List<EasyImmersiveAd> getAds() {
        return mAds;
    }
}
