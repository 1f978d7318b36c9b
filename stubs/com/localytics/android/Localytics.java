package com.localytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics analytics and push SDK: events are written to the device log
 * (tag "Localytics") instead of being uploaded; no push registration takes place.
 */
public class Localytics {

    private static boolean loggingEnabled;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void integrate(Context context) {
        if (loggingEnabled) {
            Log.d("Localytics", "integrate " + context.getPackageName());
        }
    }

    public static void registerPush(String senderId) {
        if (loggingEnabled) {
            Log.d("Localytics", "registerPush " + senderId);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i("Localytics", "tagEvent " + eventName + " " + attributes);
    }
}
