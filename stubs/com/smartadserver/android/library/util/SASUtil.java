package com.smartadserver.android.library.util;

import android.util.Log;

/**
 * Stand-in for the Smart AdServer SDK's utilities: the debug flag and debug logging.
 */
public class SASUtil {

    public static boolean debugModeEnabled = false;

    public static void logDebug(String tag, String message) {
        if (debugModeEnabled) {
            Log.d(tag, message);
        }
    }
}
