package com.gardenor.util.resources;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtil
{
    private static final String TAG = ResourcesUtil.class.getSimpleName();

    /**
     * The name is looked up among the platform's "android" dimens, not the app's. Returns the size
     * in pixels, 0 if no such dimen exists, and -1 with no context.
     */
    public static int getDimenByName(Context context, String dimenName)
    {
        // -1 when no context is given.
        if (context == null)
        {
            return -1;
        }

        Resources resources = context.getResources();
        // getIdentifier returns 0 when nothing matches; valid ids are positive.
        int resId = resources.getIdentifier(dimenName, "dimen", "android");

        // Let's return the dimension if it was found,
        // otherwise return 0.
        return (resId > 0 ? resources.getDimensionPixelSize(resId) : 0);
    }
}
