/*
 * Holds the values AppNexusRenderer applies to a BannerAdView: the placement id, the ad width and
 * height, and optional custom keywords. There are no setters here, so the fields are filled
 * elsewhere.
 */
package com.gardenor.core.ads.appnexus.request;

import com.appnexus.opensdk.AdView;

import java.util.Map;

public class AppNexusParams {

    private String mAge;
    private AdView.GENDER mGender;

    private Map<String, String> mCustomKeywords;
    private String mPlacementId;
    private int mAdWidth;
    private int mAdHeight;

    public String getPlacementId() {
        return mPlacementId;
    }

    public int getAdWidth() {
        return mAdWidth;
    }

    public int getAdHeight() {
        return mAdHeight;
    }

    /**
     * May return null. The renderer checks for null before adding keywords.
     */
    public Map<String, String> getCustomKeywords() {
        return mCustomKeywords;
    }

}
