/*
 * Serializable record of an event type, its parameter map and the time the constructor ran.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.io.Serializable;
import java.util.Map;

class TrackedEvent implements Serializable {
    static final long serialVersionUID = 1L;

    int mEventType;
    long mTimestamp;
    Map<String, String> mParameters;

    TrackedEvent(int eventType, Map<String, String> parameters) {
        super();
        this.mEventType = eventType;
        // Whole seconds since the epoch, truncated, so 1700000000999 ms becomes 1700000000.
        this.mTimestamp = System.currentTimeMillis() / 1000;
        // The caller's map is stored by reference, so later changes to that map show through
        // getParameters.
        this.mParameters = parameters;
    }

    int getEventType() {
        return mEventType;
    }

    long getTimestamp() {
        return mTimestamp;
    }

    Map<String, String> getParameters() {
        return mParameters;
    }
}
