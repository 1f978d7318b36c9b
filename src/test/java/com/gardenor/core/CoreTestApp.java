package com.gardenor.core;

import android.app.Activity;
import android.content.Context;

import com.gardenor.core.ads.interstitial.prefs.InterstitialPrefs;
import com.gardenor.core.ads.smart.requests.SmartQueriesManager;
import com.gardenor.core.application.EasyApplication;
import com.gardenor.core.application.lifecycle.ActivityTracker;
import com.gardenor.core.rate.helper.RateHelper;
import com.gardenor.core.rate.helper.RateManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * An application built on the library, as an app would write it. Each test gets a new one, so the
 * process singletons that an earlier test left holding its own application are dropped first.
 */
public class CoreTestApp extends EasyApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ActivityTracker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RateManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(InterstitialPrefs.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SmartQueriesManager.class, "sInstance", null);
        super.onCreate();
    }

    /** The screen the app starts with. */
    public static class HomeActivity extends Activity {
    }

    /** An app that asks for a rating every third launch. */
    public static class Rated extends CoreTestApp {
        @Override
        protected RateHelper createRateHelper() {
            return new Helper();
        }
    }

    public static class Helper extends RateHelper {
        public final List<Integer> actions = new ArrayList<>();

        @Override
        public Class<? extends Activity> getLauncherActivity(Context context) {
            return HomeActivity.class;
        }

        @Override
        public int getRecurrence() {
            return 3;
        }

        @Override
        protected String getFeedbackSubject() {
            return "Feedback";
        }

        @Override
        protected String getFeedbackEmail() {
            return "support@example.com";
        }

        @Override
        public void onRateFinished(Context context, int action) {
            actions.add(action);
        }
    }
}
