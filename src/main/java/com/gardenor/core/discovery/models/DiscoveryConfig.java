/*
 * Base settings for a discovery view, holding top and bottom margins given either in pixels or as
 * dimension resource ids and resolved to pixels on request.
 */
package com.gardenor.core.discovery.models;

import android.content.res.Resources;

public abstract class DiscoveryConfig {
    private int topMarginResId, bottomMarginResId, topMargin, bottomMargin;

    public boolean hasTopMargin() {
        return topMarginResId != 0 || topMargin != 0;
    }

    public boolean hasBottomMargin() {
        return bottomMarginResId != 0 || bottomMargin != 0;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setTopMarginResId(int topMarginResId) {
        this.topMarginResId = topMarginResId;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setBottomMarginResId(int bottomMarginResId) {
        this.bottomMarginResId = bottomMarginResId;
    }

    public int getTopMargin(Resources r) {
        return resolveMargin(r, topMargin, topMarginResId);
    }

    public int getBottomMargin(Resources r) {
        return resolveMargin(r, bottomMargin, bottomMarginResId);
    }

    /**
     * A nonzero pixel value wins. Otherwise the resource id is read, and the result is 0 when
     * Resources is null or the id is 0. For example, margin 0 with a set id returns that dimension
     * in pixels.
     */
    private int resolveMargin(Resources r, int margin, int marginResId) {
        if (margin == 0) {
            margin = r != null && marginResId != 0
                    ? r.getDimensionPixelSize(marginResId)
                    : 0;
        }
        return margin;
    }
}
