/*
 * Routes activity lifecycle events into the shared ActivityTracker and decides when to offer a
 * rating prompt. attach must run before register, because register reads the stored application.
 * register installs the callbacks and, only when a rate helper was given, subscribes to tracker
 * foreground events and configures RateManager. A prompt is tried in two cases: when the launcher
 * activity is freshly created (any activity qualifies if the helper names none), and when the app
 * returns to the foreground on an activity the helper does not exclude. Going to the background is
 * detected from TRIM_MEMORY_UI_HIDDEN.
 */
package com.gardenor.core.application.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import com.gardenor.core.rate.helper.RateHelper;
import com.gardenor.core.rate.helper.RateManager;

public class ActivityLifecycleDelegate implements Application.ActivityLifecycleCallbacks, ActivityTracker.Listener {

    private Application mApplication;
    private RateHelper mEasyRateHelper;

    public void attach(Application application, RateHelper easyRateHelper) {
        mApplication = application;
        mEasyRateHelper = easyRateHelper;
    }

    public void register() {
        mApplication.registerActivityLifecycleCallbacks(this);

        // If you want to use ratings
        if(mEasyRateHelper != null) {
            // Foreground-return events reach onForegroundEntered only after this subscription, so
            // without a rate helper that callback is never invoked through this delegate.
            ActivityTracker.getInstance(mApplication).addListener(this);
            RateManager.getInstance(mApplication).setRateHelper(mEasyRateHelper);
            RateManager.getInstance(mApplication).resetOnNewVersion();
        }
    }

    public void handleTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN is delivered when the app's UI is no longer visible, so it serves
        // as the tracker's background signal.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ActivityTracker.getInstance(mApplication).markBackgrounded();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityTracker.getInstance(activity).trackActivity(activity, true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityTracker.getInstance(activity).trackActivity(activity, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance(activity).trackActivity(activity, true);

        // If you want to use ratings
        if(savedInstanceState == null && mEasyRateHelper != null) {
            Class launcherActivity = mEasyRateHelper.getLauncherActivity(activity);
            if ((launcherActivity == null || launcherActivity.isInstance(activity))
                    && RateManager.getInstance(activity).canAskToRate()) {
                RateManager.getInstance(activity).tryShowRate();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // markResumed notifies foreground listeners only on the first resume after a background
        // mark, and later resumes do nothing there.
        ActivityTracker.getInstance(activity).markResumed(activity);
        ActivityTracker.getInstance(activity).trackActivity(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityTracker.getInstance(activity).trackActivity(activity, false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.getInstance(activity).trackActivity(activity, false);
    }

    ///////////////////
    // RATE
    ///////////////////

    @Override
    public void onForegroundEntered(Activity activity, long backgroundMillis) {
        if (mEasyRateHelper != null &&
                !mEasyRateHelper.isExcludedActivity(activity)
                && RateManager.getInstance(activity).canAskToRate()) {
            RateManager.getInstance(activity).tryShowRate();
        }
    }

    @Override
    public void onBackgrounded() {
        // Nothing for now
    }
}
