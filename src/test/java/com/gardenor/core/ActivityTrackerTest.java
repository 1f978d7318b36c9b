/*
 * Follows one activity through foreground, background and back, recording what ActivityTracker
 * tells a listener. Going to the background is driven by onTrimMemory with TRIM_MEMORY_UI_HIDDEN
 * after the activity stops, and the moment is read back from the easy_state_prefs preferences;
 * coming back is driven by restart and resume after the paused clock has moved 5 seconds.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Looper;

import com.gardenor.core.application.lifecycle.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Going to the background and coming back are told to listeners; the background time is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ActivityTrackerTest {

    static class Recorder implements ActivityTracker.Listener {
        int backgrounded;
        Activity foreground;
        /**
         * Starts at -1 so a callback that never ran is told apart from a background of zero
         * milliseconds.
         */
        long backgroundMillis = -1;

        @Override
        public void onForegroundEntered(Activity foregroundActivity, long inBackgroundMillis) {
            foreground = foregroundActivity;
            backgroundMillis = inBackgroundMillis;
        }

        @Override
        public void onBackgrounded() {
            backgrounded++;
        }
    }

    @Test
    public void backgroundAndForegroundReachListeners() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        ActivityTracker.getInstance(app).addListener(recorder);
        ActivityController<CoreTestApp.HomeActivity> controller = Robolectric.buildActivity(CoreTestApp.HomeActivity.class).setup();
        assertTrue(ActivityTracker.getInstance(app).hasActiveActivity());
        assertNull(recorder.foreground);

        // After pause and stop the tracker holds no last activity.
        controller.pause().stop();
        assertNull(ActivityTracker.getInstance(app).getLastActivity());
        long before = System.currentTimeMillis();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // A second trim signal while already in the background is not told again: backgrounded
        // stays at 1.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        long saved = app.getSharedPreferences("easy_state_prefs", Context.MODE_PRIVATE).getLong("lastBackgroundTimestamp", 0);
        assertEquals(1, recorder.backgrounded);
        assertTrue(saved >= before && saved <= System.currentTimeMillis());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.restart().resume();
        assertSame(controller.get(), recorder.foreground);
        // Exactly 5000: idleFor moved the Robolectric clock by 5 seconds and nothing else advanced
        // it between the trim and the resume.
        assertEquals(5000, recorder.backgroundMillis);

        // Only a return from the background is told, not every resume.
        recorder.foreground = null;
        controller.pause().resume();
        assertNull(recorder.foreground);
    }
}
