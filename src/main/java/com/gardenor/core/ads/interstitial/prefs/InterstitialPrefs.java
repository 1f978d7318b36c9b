/*
 * Process-wide singleton that caches the last interstitial time, loaded once from private
 * SharedPreferences and written back on each update.
 */
package com.gardenor.core.ads.interstitial.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class InterstitialPrefs {

    private static final String PREFS = "easy_interstitial";
    private static final String TIMESTAMP = "timestamp";

    /**
     * Defaults to 0 when nothing is stored, so the first elapsed-time check uses the full current
     * epoch milliseconds.
     */
    private long mLastInterTimestamp;

    private Context mContext;
    private static InterstitialPrefs sInstance;

    public static synchronized InterstitialPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InterstitialPrefs(context);
        }
        return sInstance;
    }

    private InterstitialPrefs(Context context) {
        // Only the application context is held, so the singleton does not keep the calling
        // activity.
        mContext = context.getApplicationContext();
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mLastInterTimestamp = prefs.getLong(TIMESTAMP, 0);
    }

    public long getLastTimestamp() {
        return mLastInterTimestamp;
    }

    public void setLastTimestamp(long timestamp) {
        mLastInterTimestamp = timestamp;
        // apply writes asynchronously; the in-memory field is what readers see at once.
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(TIMESTAMP, timestamp).apply();
    }

}
