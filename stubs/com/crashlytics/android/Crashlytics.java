package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash reporter: a caught exception is written to the device log
 * instead of being sent to a server.
 */
public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
