package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK: hands out trackers that keep what they are given on this
 * device and send nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new GoogleAnalytics(appContext);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
