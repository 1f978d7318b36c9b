package com.gardenor.core.splash.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gardenor.core.ads.interstitial.activities.EasyBaseInterstitialActivity;
import com.gardenor.core.splash.delegate.SplashDelegate;
import com.gardenor.core.splash.listener.SplashCallback;

/**
 * This class should be used if the application uses a dedicated splash activity in order to wait for the interstitial to
 * finish, and ensure a minimum duration.
 * Extend this class in your splash activity, and override onSplashFinished(). An interstitial ad will be displayed,
 * ensuring that the activity won't be dismissed before it has been closed by the user or a fail occurred. This class
 * will also take care of waiting a minimum duration to avoid "flashes".
 * To use: extend this class, override onSplashFinished() and perform splash work in onCreate() or onResume().
 * If used in onCreate(), don't call finish().
 */
public abstract class EasySplashActivity extends EasyBaseInterstitialActivity implements SplashCallback {
    private static final String EASY_SPLASH_BROADCAST_KEY = "EASY_SPLASH_BROADCAST_KEY";
    private static final String EASY_HASH_CODE_ACTIVITY = "EASY_HASH_CODE_ACTIVITY";

    private SplashDelegate mDelegate;
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so that a splash interrupted while in the background can finish
        // when it returns.
        getDelegate2().resumeIfReady();
    }

    /**
     * Lazily creates the splash delegate.
     */
    protected synchronized SplashDelegate getDelegate2() {

        // The delegate reads getSplashStepCount() once, here, so the step count must be ready
        // before the first call.
        if (mDelegate == null) { mDelegate = new SplashDelegate(EasySplashActivity.this); }
        return mDelegate;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before checkInterstitial in onPostCreate, because it sets the
        // state that the ad callbacks read.
        getDelegate2().restoreState(EasySplashActivity.this, savedInstanceState);
        // The broadcast is sent before this receiver is registered, so only other splash instances
        // receive it and finish.
        sendActivityBroadcast();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(EASY_SPLASH_BROADCAST_KEY));

    }


    public void sendActivityBroadcast() {
        Intent intent = new Intent(EASY_SPLASH_BROADCAST_KEY);
        intent.putExtra(EASY_HASH_CODE_ACTIVITY, this.hashCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Checks whether an interstitial should be shown.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

         // Must be at the end of onPostCreate, as the delegate requires.
         getDelegate2().checkInterstitial(EasySplashActivity.this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate2().saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop.
        getDelegate2().register(EasySplashActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate2().unregister(EasySplashActivity.this);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        getDelegate2().onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here so that a destroyed splash is no longer finished by later broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        getDelegate2().destroy();
    }

    /**
     * Finishes this splash when another splash instance announces itself.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1. Any hash code other than this instance's finishes this
            // splash.
            if (intent.getIntExtra(EASY_HASH_CODE_ACTIVITY, -1) !=
                    EasySplashActivity.this.hashCode()) finish();

        }
    };


}
