/*
 * Counts app launches in private shared preferences and schedules the rate prompt when the count
 * runs out. tryShowRate first resets state when the app version rises, then decrements the
 * remaining count. When the count reaches zero, the launch is posted to the main thread after one
 * second. An in-memory flag stops a second launch from being scheduled until the activity's finish
 * calls resetShown. Most methods do nothing until setRateHelper has supplied a helper.
 */
package com.gardenor.core.rate.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardenor.core.application.lifecycle.ActivityTracker;
import com.gardenor.core.rate.activity.EasyRateActivity;
import com.gardenor.core.rate.condition.RateCondition;
import com.gardenor.util.apps.AppsUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RateManager {
    /**
     * The singleton keeps only the application context, so it does not hold on to any activity.
     */
    private static RateManager INSTANCE;

    public synchronized boolean canAskToRate() {
        // True only with a helper set, no do-not-ask choice, and the can-ask flag still set.
        // setDoNotAsk always clears that flag, and only a newer version sets it again.
        return isInitialized() && !getPreferences().getBoolean(DO_NOT_ASK, false) && getPreferences().getBoolean(CAN_ASK, true);
    }

    public static synchronized RateManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RateManager(context);
        }
        return INSTANCE;
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final String TAG = "EasyRateManager";

    // Rate Shared Preferences Name
    private static final String RATE_PREFS = "easy_rating";

    // Rate Shared Preferences Key
    private static final String LAST_CHECKED_VERSION = "lastCheckedVersion";
    private static final String RECURRENCE = "recurrence";
    private static final String REMAINING = "remaining";
    private static final String DO_NOT_ASK = "doNotAsk";
    private static final String CAN_ASK = "canAsk";

    private static final Object INIT_LOCK = new Object();

    private Context mContext;

    private RateHelper mRateHelper;

    /**
     * This is set when a launch is scheduled. It is cleared if the delayed check refuses to
     * launch, or by resetShown when the activity finishes.
     */
    private AtomicBoolean mRateActivityShown = new AtomicBoolean(false);

    public void setRateHelper(RateHelper rateHelper) {
        // The helper is read and written under INIT_LOCK, separate from the instance lock held by
        // the synchronized methods.
        synchronized (INIT_LOCK) {
            mRateHelper = rateHelper;
        }
    }

    private RateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    private boolean isInitialized() {
        synchronized (INIT_LOCK) {
            if (mRateHelper == null) {
                Log.e(TAG, "EasyRateManager must be initialized before any use.");
            }
            return mRateHelper != null;
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
    }

    public void resetShown() {
        this.mRateActivityShown.set(false);
    }

    public synchronized boolean tryShowRate() {
        boolean isShown = false;
        if (isInitialized()) {
            resetOnNewVersion();
            isShown = processRateCounter(true);
        }
        return isShown;
    }

    public boolean processRateCounter(boolean updateRateCounterValue) {

        boolean rateActivityShown = false;

        SharedPreferences prefs = getPreferences();

        // The default argument is evaluated on every call, so resetRecurrence runs each time and
        // can rewrite the stored values if the helper's recurrence changed. With a recurrence of
        // 5, the stored count goes 5, 4, 3, 2, 1, and the next call computes 0 and schedules the
        // prompt.
        int remaining = prefs.getInt(REMAINING, resetRecurrence()) - 1;
        // While a launch is pending or shown, the stored count is neither decremented nor reset
        // here.
        if ((remaining <= 0) && !mRateActivityShown.get()) {
            mRateActivityShown.set(true);
            rateActivityShown = true;
            MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both checks run one second later on the main thread, against whichever
                    // activity is current at that time.
                    if (mRateHelper.isRateEnabled(mContext) && canShowRateActivity()) {
                        EasyRateActivity.launch(mContext);
                    } else {
                        mRateActivityShown.set(false);
                    }
                }
            }, 1_000L);

        } else if (updateRateCounterValue) {
            // The count is only saved when the prompt was not scheduled, so after a prompt it
            // stays at 1 until an action resets it.
            prefs.edit().putInt(REMAINING, remaining).apply();
        }

        return rateActivityShown;
    }

    private boolean canShowRateActivity() {
        Activity lastActivity = ActivityTracker.getInstance(mContext).getLastActivity();
        // With no condition class set, this passes without looking at the activity. Otherwise the
        // last activity must exist, match the class or implement RateCondition, and report
        // isRateAllowed.
        return mRateHelper.getConditionClass() == null || lastActivity != null && (mRateHelper.getConditionClass().equals(lastActivity.getClass()) || lastActivity instanceof RateCondition) && ((RateCondition) lastActivity).isRateAllowed();
    }

    /**
     * Without a helper this returns Integer.MAX_VALUE and writes nothing. Otherwise it writes the
     * recurrence and a full count only when the recurrence differs from the saved one, which
     * always happens on first use because the default is MAX_VALUE.
     */
    private int resetRecurrence() {
        int rec = Integer.MAX_VALUE;
        if (isInitialized()) {
            rec = mRateHelper.getRecurrence();
            int savedRec = getPreferences().getInt(RECURRENCE, Integer.MAX_VALUE);
            if (rec != savedRec) {
                getPreferences().edit()
                        .putInt(RECURRENCE, rec)
                        .putInt(REMAINING, rec)
                        .apply();
            }
        }
        return rec;
    }

    public synchronized void resetOnNewVersion() {
        if (isInitialized()) {
            SharedPreferences prefs = getPreferences();
            final int versionCode = AppsUtil.getPackageInfo(mContext).versionCode;
            // The stored version defaults to Integer.MIN_VALUE, so the first check always counts
            // as a new version and sets can-ask and a full count.
            if (versionCode > prefs.getInt(LAST_CHECKED_VERSION, Integer.MIN_VALUE)) {
                prefs.edit()
                        .putBoolean(CAN_ASK, true)
                        .putInt(REMAINING, resetRecurrence())
                        .putInt(LAST_CHECKED_VERSION, versionCode)
                        .apply();
            }
        }
    }

    public synchronized void resetRemaining() {
        if (isInitialized()) {
            getPreferences().edit()
                    .putInt(REMAINING, resetRecurrence())
                    .apply();
        }
    }

    /**
     * Whatever the argument, can-ask is cleared and the count restarts, so any call to this stops
     * prompts until the next version.
     */
    public synchronized void setDoNotAsk(boolean accept) {
        if (isInitialized()) {
            getPreferences().edit()
                    .putBoolean(DO_NOT_ASK, accept)
                    .putBoolean(CAN_ASK, false)
                    .putInt(REMAINING, resetRecurrence())
                    .apply();
        }
    }

    public RateHelper getRateHelper() {
        return mRateHelper;
    }
}
