package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gardenor.core.application.lifecycle.ActivityTracker;
import com.gardenor.core.rate.activity.EasyRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 1: an EasyApplication with a rate helper tracks its activities and prompts on the third launch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.Rated.class)
public class EasyApplicationTest {

    @Test
    public void tracksActivitiesAndPromptsAfterTheRecurrence() {
        Application app = RuntimeEnvironment.getApplication();
        for (int launch = 1; launch <= 3; launch++) {
            CoreTestApp.HomeActivity home = Robolectric.buildActivity(CoreTestApp.HomeActivity.class).setup().get();
            assertSame(home, ActivityTracker.getInstance(app).getLastActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (launch < 3) {
                assertNull(started);
            } else {
                assertEquals(EasyRateActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }
}
