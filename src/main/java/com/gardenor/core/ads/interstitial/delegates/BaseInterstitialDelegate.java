/*
 * Keeps one host's interstitial state: a weak reference to the host, the provider it supplied, and
 * an in-progress flag that survives recreation through the saved Bundle. While registered with
 * ActivityTracker it receives backgrounding events. Being backgrounded, being hidden by a
 * UI_HIDDEN trim, or being destroyed during a load reports failure code 6. Closes and failures are
 * passed on to the host if it is still reachable.
 */
package com.gardenor.core.ads.interstitial.delegates;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialCallback;
import com.gardenor.core.ads.interstitial.callbacks.InterstitialHost;
import com.gardenor.core.ads.interstitial.providers.InterstitialDelegate;
import com.gardenor.core.application.lifecycle.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Easy Interstitial Delegate (internal use)
 */
public abstract class BaseInterstitialDelegate implements InterstitialCallback, ActivityTracker.Listener {

    private static final String INTER_IN_PROGRESS = "interInProgress";

    /**
     * Weak so the delegate does not keep a finished host alive; each callback checks get() for
     * null before forwarding.
     */
    protected WeakReference<? extends InterstitialHost> listener;
    /**
     * Fetched once at construction and may be null, so it is checked before each use.
     */
    protected InterstitialDelegate timer;

    protected boolean inProgress;
    /**
     * Lets onAdFailed reach the host at most once per load; cleared when a load starts.
     */
    protected AtomicBoolean dismissSent = new AtomicBoolean(false);

    public BaseInterstitialDelegate(InterstitialHost host) {
        this.listener = new WeakReference<>(host);
        this.timer = host.getInterstitialProvider();
    }

    public void restoreState(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.inProgress = savedInstanceState.getBoolean(INTER_IN_PROGRESS);
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(INTER_IN_PROGRESS, inProgress);
    }

    public void register(Context context) {
        final ActivityTracker tracker = ActivityTracker.getInstance(context);
        tracker.addListener(this);
    }

    public void unregister(Context context) {
        final ActivityTracker tracker = ActivityTracker.getInstance(context);
        tracker.removeListener(this);
    }

    public void onTrimMemory(int level) {
        // the UI was hidden: handle it as going to background
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            onBackgrounded();
        }
    }

    /**
     * Fails a pending load before destroying the provider, so the host can still get onAdFailed.
     */
    public void destroy() {
        if (inProgress) {
            onAdFailed(6);
        }
        if (timer != null) {
            timer.destroy();
        }
    }

    @Override
    public void onBackgrounded() {
        if (inProgress) {
            onAdFailed(6);
        }
    }

    @Override
    public void onAdClosed() {
        inProgress = false;
        if (listener.get() != null) {
            listener.get().onAdClosed();
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        inProgress = false;
        // getAndSet makes the check and the set one atomic step, so two failures racing for the
        // same load forward only one.
        if (!dismissSent.getAndSet(true)) {
            if (listener.get() != null) {
                listener.get().onAdFailed(errorCode);
            }
        }
    }

}
