/*
 * Provider contract: load an interstitial that reports to a callback, release resources, and
 * expose the minimum gap in milliseconds between shows, held in the protected interval field.
 */
package com.gardenor.core.ads.interstitial.providers;

import android.content.Context;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialCallback;

public abstract class InterstitialDelegate {

    protected long interval;

    public long getInterval() {
        return interval;
    }

    public abstract void destroy();

    public abstract void load(Context context, InterstitialCallback callback);
}
