/*
 * Base activity that ties one lazily created ResumeInterstitialDelegate to its own lifecycle.
 * State is restored on create and saved with the instance state. The delegate registers for
 * activity tracking while the activity is started and unregisters on stop. Memory-trim signals are
 * passed on, and the delegate is destroyed with the activity. Each hook is skipped when
 * shouldShowInterstitial returns false, which subclasses can override.
 */
package com.gardenor.core.ads.interstitial.activities;

import android.os.Bundle;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialHost;
import com.gardenor.core.ads.interstitial.delegates.ResumeInterstitialDelegate;
import com.gardenor.core.base.activities.EasyBaseActivity;

public abstract class EasyBaseInterstitialActivity extends EasyBaseActivity
        implements InterstitialHost {

    private ResumeInterstitialDelegate mBackgroundInterstitialDelegate;

    /**
     * Returns true here; an override returning false turns every lifecycle hook below into a plain
     * super call.
     */
    public boolean shouldShowInterstitial() {
        return true;
    }

    /**
     * Synchronized so concurrent first calls create only one delegate; the delegate's constructor
     * calls getInterstitialProvider on this activity.
     */
    public synchronized ResumeInterstitialDelegate getInterstitialDelegate() {
        if (mBackgroundInterstitialDelegate == null) {
            mBackgroundInterstitialDelegate = new ResumeInterstitialDelegate(this);
        }
        return mBackgroundInterstitialDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().restoreState(this, savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().unregister(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().onTrimMemory(level);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldShowInterstitial()) {
            getInterstitialDelegate().destroy();
        }
    }
}
