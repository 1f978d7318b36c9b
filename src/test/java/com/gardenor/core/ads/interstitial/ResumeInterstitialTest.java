/*
 * Checks that an EasyBaseInterstitialActivity host shows an interstitial when the app returns to
 * the foreground, and at most once per provider interval. HostActivity hands out a
 * CountingProvider, whose load counts each call and reports the ad closed at once, and it counts
 * the closes it hears. backgroundAndReturn plays the lifecycle of leaving the screen and coming
 * back. The test checks both counts after each of two returns made within one interval.
 */
package com.gardenor.core.ads.interstitial;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import com.gardenor.core.ads.interstitial.activities.EasyBaseInterstitialActivity;
import com.gardenor.core.ads.interstitial.callbacks.InterstitialCallback;
import com.gardenor.core.ads.interstitial.providers.InterstitialDelegate;
import com.gardenor.core.application.EasyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EasyApplication.class)
public class ResumeInterstitialTest {

    /** Shows (and closes at once) an interstitial each time it is asked to. */
    static class CountingProvider extends InterstitialDelegate {
        int loads;

        CountingProvider() {
            // The interval is in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour. Both returns
            // in the test fall well inside it.
            interval = 60 * 60 * 1000;
        }

        @Override
        public void destroy() {
        }

        @Override
        public void load(Context context, InterstitialCallback callback) {
            loads++;
            // The close is reported synchronously, so the host's onAdClosed has already run when
            // the lifecycle calls return, and the counts can be asserted at once.
            callback.onAdClosed();
        }
    }

    public static class HostActivity extends EasyBaseInterstitialActivity {
        final CountingProvider provider = new CountingProvider();
        int closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to anything the base class
            // inflates there.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        @Override
        public InterstitialDelegate getInterstitialProvider() {
            return provider;
        }

        @Override
        public void onAdClosed() {
            closed++;
        }

        @Override
        public void onAdFailed(int errorCode) {
        }
    }

    private static void backgroundAndReturn(ActivityController<HostActivity> controller) {
        controller.pause();
        // The platform sends TRIM_MEMORY_UI_HIDDEN once the app's UI leaves the screen. It is sent
        // here between pause and stop so that the return below looks like one from the background.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.stop().restart().start().resume();
    }

    @Test
    public void interstitialOnReturnToForegroundAtMostOncePerInterval() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        // setup() creates, starts and resumes the activity; a first launch is not a return, so
        // nothing has loaded yet.
        assertEquals(0, activity.provider.loads);

        backgroundAndReturn(controller);
        assertEquals(1, activity.provider.loads);
        assertEquals(1, activity.closed);

        // within the interval: no new interstitial, the host goes on as if one had closed
        backgroundAndReturn(controller);
        // The second return lands within the hour, so loads stays at 1 while closed still rises to
        // 2.
        assertEquals(1, activity.provider.loads);
        assertEquals(2, activity.closed);
    }
}
