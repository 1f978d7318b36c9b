/*
 * Holds one process-wide instance that builds analytics trackers by id and keeps them in a map,
 * treating the first id given to createTracker as the main tracker. init must run before
 * getInstance, which throws otherwise. Trackers are built from the application context that init
 * stores, with advertising id collection turned on. newBuilder simply hands a topic to a new
 * TagFactory.
 */
package com.gardenor.analytics;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.ga.TagFactory;

import java.util.Map;

public class TagManager {
    public static boolean enabled = false;
    private static TagManager INSTANCE;
    private Context mContext;
    private String mKruxSegments;
    private String mMainTrackerId;
    private Map<String, Tracker> mTrackers;

    /**
     * Returns null until createTracker has run once; after that it returns the tracker for the
     * first id ever created.
     */
    public synchronized Tracker getMainTracker() {
        return this.mTrackers == null ? null : this.mTrackers.get(this.mMainTrackerId);
    }

    public synchronized Tracker getTracker(String trackerId) {
        return this.mTrackers == null ? null : this.mTrackers.get(trackerId);
    }

    /**
     * Sets up the instance with the application context. Later calls keep the first instance.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TagManager();
            INSTANCE.mContext = context.getApplicationContext();
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when init has not run.
     */
    public static TagManager getInstance() {
        checkInitialized();
        return INSTANCE;
    }

    public static void checkInitialized() {
        if (INSTANCE == null) {
            throw new IllegalStateException("No TagManager initialization. Did you call TagManager#init?");
        }
    }

    public static TagFactory newBuilder(String topic) {
        return new TagFactory(topic);
    }

    /**
     * Calling this again with an id already present replaces that id's tracker in the map. The
     * main id still stays the first one passed.
     */
    public synchronized void createTracker(String trackerId) {
        // the first tracker created becomes the main one
        if (this.mMainTrackerId == null) {
            this.mMainTrackerId = trackerId;
        }
        if (this.mTrackers == null) {
            this.mTrackers = new ArrayMap<>();
        }
        Tracker tracker = GoogleAnalytics.getInstance(this.mContext).newTracker(trackerId);
        tracker.enableAdvertisingIdCollection(true);
        this.mTrackers.put(trackerId, tracker);
    }

    public Context getContext() {
        return this.mContext;
    }
}
