package com.gardenor.util.display;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.gardenor.util.resources.ResourcesUtil;

@SuppressWarnings("unused")
public final class DisplayUtil
{
	/**
	 * Returns the resolution width for the given Context.
	 * <p/>
	 * This one returns the full width, drawing below status and navigation bars.
	 *
	 * @return the width in pixels, or -1 when no context is given.
	 */
	public static int getScreenWidth(Context context)
	{
        // -1 when no context is given.
        if (context == null)
        {
            return -1;
        }

		// getRealScreenSize cannot return null here because context is non-null.
		return getRealScreenSize(context).x;
	}

	/**
	 * Returns the resolution height for the given Context.
	 * <p/>
	 * This one returns the full height, drawing below status and navigation bars.
	 *
	 * @return the height in pixels, or -1 when no context is given.
	 */
	public static int getScreenHeight(Context context)
	{
        // -1 when no context is given.
        if (context == null)
        {
            return -1;
        }

		return getRealScreenSize(context).y;
	}

	/**
	 * Returns the screen resolution.
	 * The size returned includes status and navigation bars.
	 *
	 * @return the resolution in pixels, or null when no context is given.
	 */
	public static Point getRealScreenSize(Context context)
	{
		// null when no context is given.
		if (context == null)
		{
			return null;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// getRealSize exists from API 17 and already includes the system bars. Older versions get
		// the usable size and add the bar heights from platform dimens instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			Display display = windowManager.getDefaultDisplay();
			display.getRealSize(size);
		}
		else
		{
			// Each added height is 0 when the platform defines no such dimen; -1 cannot occur here
			// because context is non-null.
			windowManager.getDefaultDisplay().getSize(size);
			// Add the Nav bar and status bar heights to device height.
			size.y += getNavigationBarHeight(context);
			size.y += getStatusBarHeight(context);
		}

		return size;
	}

    // method for bottom navigation bar
    public static int getNavigationBarHeight(Context context) {
        // Height in pixels from the platform dimen; 0 if it is undefined, -1 for a null context.
        return ResourcesUtil.getDimenByName(context, "navigation_bar_height");
    }

	// get the status bar height
	public static int getStatusBarHeight(Context context) {
        // Same return rules as getNavigationBarHeight.
        return ResourcesUtil.getDimenByName(context, "status_bar_height");
    }

}
