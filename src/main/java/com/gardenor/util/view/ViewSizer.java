package com.gardenor.util.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes the size a view asks of its parent.
 */
public final class ViewSizer {

    private ViewSizer() {
    }

    /**
     * Sets the layout height of the view in pixels and requests a new layout. A view without
     * layout params gets params with that height and a width matching its parent.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
