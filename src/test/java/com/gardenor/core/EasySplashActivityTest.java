/*
 * Drives the splash screen through subclasses that take their step count and interstitial provider
 * from static fields set before each build. Splash counts finishes and fails if one comes with
 * either flag set; InterruptedSplash records the interrupted flag instead. Provider has a
 * one-minute interval, and its load only keeps the callback so the test can close or fail the ad
 * by hand. Advancing the main looper moves the clock that the delegate reads, which covers the
 * minimum one-second stay and the gap between interstitials.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.gardenor.core.ads.interstitial.callbacks.InterstitialCallback;
import com.gardenor.core.ads.interstitial.providers.InterstitialDelegate;
import com.gardenor.core.splash.activities.EasySplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The splash waits for its steps and its interstitial, stays at least 1 s, then finishes. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the delegate's clock is the test's clock.
@Config(application = CoreTestApp.class, instrumentedPackages = "com.gardenor.core.splash")
public class EasySplashActivityTest {

    /**
     * Static because Robolectric creates the activity itself; each test sets these before building
     * one.
     */
    static int sSteps;
    static InterstitialDelegate sProvider;

    /**
     * Public and static so Robolectric can create it.
     */
    public static class Splash extends EasySplashActivity {
        int finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the splash's views are created under an
            // AppCompat theme.
            setTheme(R.style.Theme_AppCompat_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getSplashStepCount() {
            return sSteps;
        }

        @Override
        public InterstitialDelegate getInterstitialProvider() {
            return sProvider;
        }

        @Override
        public void onSplashFinished(boolean fromUnfinishedInterstitial, boolean preventLoadingData) {
            // In these tests every finish must be a plain one, with neither flag set.
            assertFalse(fromUnfinishedInterstitial || preventLoadingData);
            finished++;
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailed(int errorCode) {
        }

        void stepDone() {
            // Reports one finished step to the activity's delegate; the splash can end only after
            // the set number of steps.
            getDelegate2().onSplashStepFinished();
        }
    }

    /** Records, at each end of the splash, whether its interstitial was left unfinished. */
    public static class InterruptedSplash extends Splash {
        List<Boolean> interrupted = new ArrayList<>();

        @Override
        public void onSplashFinished(boolean fromUnfinishedInterstitial, boolean preventLoadingData) {
            interrupted.add(fromUnfinishedInterstitial);
        }
    }

    static class Provider extends InterstitialDelegate {
        InterstitialCallback callback;

        Provider() {
            // 60 000 ms, one minute between interstitials.
            interval = 60 * 1000;
        }

        @Override
        public void destroy() {
        }

        @Override
        public void load(Context context, InterstitialCallback callback) {
            // Keeps the callback and loads no real ad.
            this.callback = callback;
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void waitsForEveryStep() {
        sSteps = 2;
        sProvider = null;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.stepDone();
        // One and a half seconds after the first of two steps, the splash is still waiting on the
        // second one.
        idle(1500);
        assertEquals(0, splash.finished);
        splash.stepDone();
        // The last step ends the splash at once, since the minimum second has already passed.
        assertEquals(1, splash.finished);
    }

    @Test
    public void staysOneSecondAfterAQuickInterstitialAndShowsNoOtherWithinItsInterval() {
        sSteps = 0;
        // the test clock starts near 0, the first interstitial comes more than an interval after it
        idle(5 * 60 * 1000);
        Provider provider = new Provider();
        sProvider = provider;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The interstitial load is started during setup.
        assertNotNull(provider.callback);

        // Closed at once: the splash still shows for its minimum second.
        provider.callback.onAdClosed();
        assertEquals(0, splash.finished);
        // The splash ends once its minimum second has passed.
        idle(1000);
        assertEquals(1, splash.finished);

        // A splash half a minute later, within the minute since that interstitial, shows none.
        idle(29 * 1000);
        Provider next = new Provider();
        sProvider = next;
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        // This splash comes 1 + 29 = 30 s after the last interstitial, inside its 60 s interval,
        // so no load is requested.
        idle(1000);
        assertNull(next.callback);
        assertEquals(1, again.finished);
    }

    @Test
    public void aSplashLeftDuringItsInterstitialGoesOnWhenTheUserIsBack() {
        sSteps = 0;
        idle(5 * 60 * 1000);
        Provider provider = new Provider();
        sProvider = provider;
        ActivityController<InterruptedSplash> splash = Robolectric.buildActivity(InterruptedSplash.class).setup();

        // the app went to the background while the interstitial was on
        provider.callback.onAdFailed(6);
        // Goes through the background and back to the foreground.
        splash.pause().stop().restart().start().resume();
        // The first finish is marked as coming from an unfinished interstitial, and the second,
        // after the return, is not.
        assertEquals(Arrays.asList(true, false), splash.get().interrupted);
    }
}
