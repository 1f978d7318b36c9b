/*
 * Runs under CoreTestApp.Rated, whose helper has a recurrence of 3, and checks two things the
 * application sets up when it starts. It records each created activity as the last one and starts
 * EasyRateActivity on the third launch, and it has started SmartQueriesManager so an early ad
 * request gets an answer instead of being dropped.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gardenor.core.ads.SmartArgs;
import com.gardenor.core.ads.smart.callbacks.ResponseCallback;
import com.gardenor.core.ads.smart.exceptions.MissingArgsException;
import com.gardenor.core.ads.smart.models.EasyNativeAdSmartResponse;
import com.gardenor.core.ads.smart.requests.SmartQueriesManager;
import com.gardenor.core.application.lifecycle.ActivityTracker;
import com.gardenor.core.rate.activity.EasyRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** An EasyApplication with a rate helper tracks its activities and prompts on the third launch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.Rated.class)
public class EasyApplicationTest {

    @Test
    public void tracksActivitiesAndPromptsAfterTheRecurrence() {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass builds a new HomeActivity as one launch; after 1000 ms of looper time,
        // launches 1 and 2 start nothing and launch 3 starts the rate screen, matching
        // getRecurrence() of 3.
        for (int launch = 1; launch <= 3; launch++) {
            CoreTestApp.HomeActivity home = Robolectric.buildActivity(CoreTestApp.HomeActivity.class).setup().get();
            assertSame(home, ActivityTracker.getInstance(app).getLastActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // Started activities are read from the application's shadow.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (launch < 3) {
                assertNull(started);
            } else {
                assertEquals(EasyRateActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void startsTheSmartQueriesSoRequestsAreNotDropped() throws Exception {
        final List<Exception> errors = new ArrayList<>();
        ResponseCallback<EasyNativeAdSmartResponse> callback = new ResponseCallback<EasyNativeAdSmartResponse>(EasyNativeAdSmartResponse.class) {
            @Override
            public void onResponse(EasyNativeAdSmartResponse response) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        // no page id: a started manager answers MissingArgsException without any request; one never started drops it
        SmartQueriesManager.getInstance().requestAd(SmartArgs.of(1, null, 55), callback);
        // At most 500 rounds of a 10 ms sleep and a main looper drain, about 5 seconds, so work
        // finished on other threads can reach the callback.
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // errors.get(0) throws if no error arrived in time, which fails the test.
        assertTrue(errors.get(0) instanceof MissingArgsException);
    }
}
