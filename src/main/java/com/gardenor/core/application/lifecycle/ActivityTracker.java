/*
 * Process-wide singleton that remembers the most recent live activity and a background flag, and
 * notifies listeners on each transition. The lifecycle delegate feeds it. trackActivity keeps a
 * weak reference to the latest created, started or resumed activity and drops it when that same
 * activity pauses, stops or is destroyed. markBackgrounded records elapsed time and a wall-clock
 * timestamp, and the next markResumed reports how long the app was away. getInstance is not
 * synchronized and keeps the application context of the first caller.
 */
package com.gardenor.core.application.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.gardenor.util.iterators.weak.WeakSet;

import java.lang.ref.WeakReference;
import java.util.Set;

public class ActivityTracker {
    private static final String STATE_PREFS = "easy_state_prefs";
    private static final String LAST_BACKGROUND_TIMESTAMP = "lastBackgroundTimestamp";

    private Context mContext;
    private static ActivityTracker sInstance;
    private WeakReference<Activity> mLastActivity;
    private Set<Listener> mListeners = new WeakSet<>();
    private boolean mInBackground;
    private long mBackgroundTimestamp;

    private ActivityTracker(Context context) {
        // The application context is stored so that the singleton does not hold an activity in
        // memory.
        mContext = context.getApplicationContext();
    }

    public static ActivityTracker getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ActivityTracker(context);
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyForeground(Activity foregroundActivity) {
        for (Listener listener : mListeners) {
            // elapsedRealtime is monotonic, so going to the background at 10,000 ms and resuming
            // at 25,000 ms gives 15,000 ms whatever the wall clock does.
            long inBackgroundMillis = SystemClock.elapsedRealtime() - mBackgroundTimestamp;
            listener.onForegroundEntered(foregroundActivity, inBackgroundMillis);
        }
    }

    private void notifyBackground() {
        for (Listener listener : mListeners) {
            listener.onBackgrounded();
        }
    }

    protected void markResumed(Activity activity) {
        // mInBackground starts false, so the first resume after launch notifies nothing; only a
        // resume that follows markBackgrounded notifies.
        if (mInBackground) {
            mInBackground = false;

            notifyForeground(activity);
        }
    }

    protected void markBackgrounded() {
        if (!mInBackground) {
            mInBackground = true;
            mBackgroundTimestamp = SystemClock.elapsedRealtime();
            // Persist the wall-clock time at which the app went to background.
            mContext.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(LAST_BACKGROUND_TIMESTAMP, System.currentTimeMillis())
                    .apply();

            notifyBackground();
        }
    }

    public Activity getLastActivity() {
        return mLastActivity == null ? null : mLastActivity.get();
    }

    public boolean hasActiveActivity() {
        return getLastActivity() != null && !getLastActivity().isFinishing();
    }

    void trackActivity(Activity activity, boolean isAlive) {
        if (isAlive) {
            // The activity is wrapped in a new reference only when it changes, so repeated start
            // and resume calls for the same activity allocate nothing.
            if (mLastActivity == null || mLastActivity.get() != activity) {
                mLastActivity = new WeakReference<>(activity);
            }
        } else {
            // The reference is cleared only on a match, so the newer activity stays tracked when
            // the older one stops after the newer one has started, as happens going from A to B.
            if (mLastActivity != null && mLastActivity.get() == activity) {
                mLastActivity = null;
            }
        }
    }

    public interface Listener {
        public void onForegroundEntered(Activity foregroundActivity, long inBackgroundMillis);
        public void onBackgrounded();
    }
}
