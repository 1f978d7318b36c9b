package com.gardenor.core.splash.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gardenor.core.ads.interstitial.delegates.BaseInterstitialDelegate;
import com.gardenor.core.ads.interstitial.prefs.InterstitialPrefs;
import com.gardenor.core.splash.listener.SplashCallback;

/**
 * This class should be used if the application uses a dedicated splash activity in order to wait for the interstitial to
 * finish, and ensure a minimum duration.
 * To use: create a new delegate when implementing SplashCallback in your splash activity, and pass all callbacks to it.
 */
public class SplashDelegate extends BaseInterstitialDelegate {
    /**
     * Minimum time in milliseconds the splash stays on screen, counted from mStartTimestamp.
     */
    private static final long MIN_DURATION = 1000;

    private static final int NO_ERROR = 0;
    private static final int RECOVERABLE_ERROR = 1;
    private static final int FATAL_ERROR = 2;

    private final Object mStateLock = new Object();
    private boolean mInterstitialLoaded, mInterstitialDismissed;
    private int mNbSplashSteps, mRemainingSteps;
    private boolean mInterFinished;
    private boolean mInterrupted;
    private boolean mFatalError;
    private long mStartTimestamp;

    /**
     * Handler linked to the UI thread to be able to handle callbacks
     * no matter what the context is (which ever thread actually created the handler).
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SplashDelegate(final SplashCallback callback) {
        super(callback);
        mNbSplashSteps = callback.getSplashStepCount();
    }

    /**
     * A call to this method must be made in the host's onCreate().
     *
     * @param savedInstanceState The parameter of the host's onCreate()
     */
    @Override
    public void restoreState(final Context context, final Bundle savedInstanceState) {
        super.restoreState(context, savedInstanceState);

        synchronized (mStateLock) {
            // With no timer, checkInterstitial shows nothing, so the interstitial part counts as
            // done from the start.
            mInterFinished = (timer == null);
            mInterrupted = false;
            // finishSplash proceeds only once this count is zero or less.
            mRemainingSteps = mNbSplashSteps;
            mFatalError = false;
        }

        // With no interstitial and no splash steps, the splash finishes after MIN_DURATION without
        // waiting for any callback.
        if (timer == null && mNbSplashSteps == 0) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishSplash(false);
                }
            }, MIN_DURATION);
        } else {
            synchronized (mStateLock) {
                // finishSplash measures the minimum duration from this timestamp.
                mStartTimestamp = System.currentTimeMillis();
            }
        }
    }

    public void resumeIfReady() {
        // Resumes only a splash that was interrupted and whose interstitial was both loaded and
        // dismissed.
        if ((timer != null) && mInterrupted && mInterstitialDismissed && mInterstitialLoaded) {
            synchronized (mStateLock) {
                mInterrupted = false;
            }
            finishSplash(false);
        }
    }

    /**
     * A call to this method must be made at the end of the host's onPostCreate().
     */
    public void checkInterstitial(final Context context) {
        if (timer != null)  showInterstitial(context);

    }

    public void showInterstitial(final Context context) {
        long now = System.currentTimeMillis();
        long lastInter = InterstitialPrefs.getInstance(context).getLastTimestamp();
        long splashlastdiff=now-lastInter;
        // The interstitial is shown only if more than the timer's minimum interval has passed
        // since the last one. Otherwise this counts as a close, which finishes the splash with the
        // minimum duration enforced.
        if ((timer != null) && (splashlastdiff > timer.getInterval())) {
            InterstitialPrefs.getInstance(context).setLastTimestamp(now);
            mInterstitialLoaded = true;
            timer.load(context, this);
        } else {
            onAdClosed();
        }
    }

    /**
     * Counts one of the host's splash steps as done; the last one finishes the splash once the
     * interstitial part is done too.
     */
    public void onSplashStepFinished() {
        synchronized (mStateLock) {
            mRemainingSteps--;
        }
        finishSplash(true);
    }

    /**
     * Does nothing on the splash screen.
     */
    @Override
    public void onForegroundEntered(final Activity enterer, final long loadStartTimeMs) { }

    /**
     * Ensures the interstitial ad is finished before leaving the splash activity.
     *
     * @param errorCode Error code of the failure.
     */
    @Override
    public void onAdFailed(final int errorCode) {
        super.onAdFailed(errorCode);

        mInterstitialDismissed = true;

         if (!mInterFinished) {
            synchronized (mStateLock) {
                // Error codes 6 and 1 mark the splash as interrupted. Once set, the flag stays
                // true until restoreState.
                mInterrupted = mInterrupted || errorCode == 6 || errorCode == 1;
                mInterFinished = true;
            }
            // The minimum duration is enforced only for error code 4.
            finishSplash(errorCode == 4);
        }

    }

    /**
     * Calls super and finishes the splash, enforcing the minimum duration.
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();

        // The guard lets only the first close or failure finish the interstitial part.
        if (!mInterFinished) {
            synchronized (mStateLock) {
                mInterFinished = true;
            }
            finishSplash(true);
        }

    }

    /**
     * Checks whether the interstitial ad and splash steps have been cleared before
     * resuming to the rest of the application.
     * @param enforceSplashDuration Whether to wait until the minimum duration has elapsed.
     */
    protected void finishSplash(final boolean enforceSplashDuration) {

        synchronized (mStateLock) {
            if (mInterFinished && mRemainingSteps<=0) {

                long now = System.currentTimeMillis();
                // Example: started at t=0 and finishing at t=300, the retry is posted 700 ms later
                // and no longer enforces the duration.
                if (enforceSplashDuration && now - mStartTimestamp < MIN_DURATION) {
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishSplash(false);
                        }
                    }, MIN_DURATION - now + mStartTimestamp);
                } else {
                    // If the listener has gone, the splash ends without notifying anyone.
                    if (listener != null && listener.get() != null) {
                        ((SplashCallback)listener.get()).onSplashFinished(mInterrupted, mFatalError);
                    }
                }

            }
        }

    }
}
