/*
 * Tries an interstitial each time the app returns to the foreground, at most once per provider
 * interval, and records the start time in InterstitialPrefs before the load begins.
 */
package com.gardenor.core.ads.interstitial.delegates;

import android.app.Activity;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialHost;
import com.gardenor.core.ads.interstitial.prefs.InterstitialPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Easy Interstitial Delegate (internal use)
 */
public class ResumeInterstitialDelegate extends BaseInterstitialDelegate {

    /**
     * Static, so one pending skip applies across all delegates; reading it also clears it.
     */
    private static AtomicBoolean sIgnoreNext = new AtomicBoolean(false);

    public ResumeInterstitialDelegate(InterstitialHost host) {
        super(host);
    }

    @Override
    public void onForegroundEntered(Activity activity, long backgroundedAt) {
        long now = System.currentTimeMillis();
        long lastInterTimeStamp = InterstitialPrefs.getInstance(activity).getLastTimestamp();
        long diff = now - lastInterTimeStamp;
        // Example: with interval 60000, last 100000 and now 150000, diff is 50000, so there is no
        // load and the host gets onAdClosed.
        if (sIgnoreNext.getAndSet(false) || inProgress
                || timer == null || diff <= timer.getInterval()) {
            onAdClosed();
            return;
        }
        inProgress = true;
        dismissSent.set(false);
        InterstitialPrefs.getInstance(activity).setLastTimestamp(now);
        timer.load(activity, this);
    }
}
