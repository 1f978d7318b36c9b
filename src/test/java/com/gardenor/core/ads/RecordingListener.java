/*
 * Implements AdEventListener by appending one string per event to the public events list, for
 * tests to compare in order; shouldHandleUrl answers with the handlesUrls flag.
 */
package com.gardenor.core.ads;

import android.view.View;

import com.gardenor.core.ads.base.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes down every event it gets, e.g. "finished", "failed:url".
 */
public class RecordingListener implements AdEventListener {

    public final List<String> events = new ArrayList<>();
    /**
     * Returned for every url by shouldHandleUrl; false unless a test sets it.
     */
    public boolean handlesUrls;

    @Override
    public void onFinished() {
        events.add("finished");
    }

    @Override
    public void onLoaded(View view) {
        events.add("loaded");
    }

    @Override
    public void onFailed(View view, String reason) {
        events.add("failed:" + reason);
    }

    @Override
    public void onError(View view, Throwable error) {
        // A Throwable with no message is recorded as "error:null" by string concatenation.
        events.add("error:" + error.getMessage());
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return handlesUrls;
    }

    @Override
    public void onOpened(View view) {
        events.add("opened");
    }
}
