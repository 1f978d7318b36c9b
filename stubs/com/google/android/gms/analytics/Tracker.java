package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK's tracker: keeps the screen name and every hit it is sent
 * (each with the screen name current at that time under "&cd"), and sends nothing anywhere.
 */
public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return mAdvertisingIdCollection;
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }
}
