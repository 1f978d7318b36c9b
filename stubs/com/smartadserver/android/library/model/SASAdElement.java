package com.smartadserver.android.library.model;

/**
 * Stand-in for the Smart AdServer SDK's description of a delivered ad: sizes and click URLs. The
 * stand-in server delivers none.
 */
public class SASAdElement {

    protected int mPortraitWidth;
    protected int mPortraitHeight;
    protected int mLandscapeWidth;
    protected int mLandscapeHeight;
    protected String mClickUrl;
    protected String mClickPixelUrl;

    public int getPortraitWidth() {
        return mPortraitWidth;
    }

    public int getPortraitHeight() {
        return mPortraitHeight;
    }

    public int getLandscapeWidth() {
        return mLandscapeWidth;
    }

    public int getLandscapeHeight() {
        return mLandscapeHeight;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public String getClickPixelUrl() {
        return mClickPixelUrl;
    }
}
