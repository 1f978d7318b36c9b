/*
 * Application base class that wires a lazily created lifecycle delegate into the app. The
 * constructor attaches the delegate with the rate helper from createRateHelper. onCreate
 * initializes libraries and then registers the delegate, and onTrimMemory forwards memory levels
 * to it.
 */
package com.gardenor.core.application;

import android.app.Application;

import com.gardenor.core.R;
import com.gardenor.core.ads.smart.requests.SmartQueriesManager;
import com.gardenor.core.application.lifecycle.ActivityLifecycleDelegate;
import com.gardenor.core.rate.helper.RateHelper;
import com.gardenor.util.leak.ActivityLeakFixer;

public class EasyApplication extends Application {
    private ActivityLifecycleDelegate mDelegate;

    private ActivityLifecycleDelegate getDelegate() {
        synchronized (this) {
            if (mDelegate == null) {
                mDelegate = new ActivityLifecycleDelegate();
            }
            return mDelegate;
        }
    }

    public EasyApplication() {
        // This runs during construction, so a subclass override of createRateHelper executes
        // before that subclass's own field initializers have run.
        getDelegate().attach(this, createRateHelper());
    }

    protected void initLibraries() {
        ActivityLeakFixer.install(this);
        SmartQueriesManager.getInstance().init(this, getString(R.string.easy_smart_base_url), null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibraries();
        // The delegate is registered after initLibraries, so its callbacks and rate setup only
        // start once the libraries are initialized.
        getDelegate().register();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        getDelegate().handleTrimMemory(level);
    }

    /**
     * @return the rate helper to use, or null to disable rating prompts
     */
    protected RateHelper createRateHelper() {
        return null;
    }
}
