/*
 * Opens the rate prompt under the test application and presses each of its four choices. For each
 * one it checks the started intent, the action codes the app's rate helper recorded and the stored
 * values. The tests expect code 0 for rate, 1 for feedback, 2 for don't ask and 3 for close. The
 * main looper is advanced 3 s so the entrance has played before a click, then 1 s so the activity
 * can finish. The last test checks that a back press during that exit does not report a second
 * action.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.gardenor.core.rate.activity.EasyRateActivity;
import com.gardenor.core.rate.helper.RateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The rate prompt's four choices: store, feedback mail, don't ask, close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.Rated.class)
public class EasyRateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the prompt, waits out the entrance, clicks the given view, waits for the exit and
     * requires that the activity is finishing.
     */
    private EasyRateActivity clickAfterEntrance(int viewId) {
        EasyRateActivity activity = Robolectric.buildActivity(EasyRateActivity.class).setup().get();
        // Clicks are wired once the entrance animation has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // performClick returns true only when a click listener was set and ran, so this fails if
        // the clicks are not wired yet.
        assertTrue(activity.findViewById(viewId).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Casts RateManager's helper to the test app's helper type, whose actions list records each
     * action code reported.
     */
    private CoreTestApp.Helper helper() {
        return (CoreTestApp.Helper) RateManager.getInstance(app).getRateHelper();
    }

    private SharedPreferences prefs() {
        // The file name and keys must match what RateManager stores.
        return app.getSharedPreferences("easy_rating", Context.MODE_PRIVATE);
    }

    @Test
    public void rateOpensTheStoreAndStopsAsking() {
        clickAfterEntrance(R.id.easy_rate_first_block);
        // Shows the next activity started through the application's context.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(Collections.singletonList(0), helper().actions);
        assertFalse(RateManager.getInstance(app).canAskToRate());
    }

    @Test
    public void feedbackSendsTheMail() {
        clickAfterEntrance(R.id.easy_rate_second_block);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Collections.singletonList(1), helper().actions);
    }

    @Test
    public void doNotAskAndCloseAreRemembered() {
        RateManager manager = RateManager.getInstance(app);
        // After this call the test expects 2 prompts left.
        manager.processRateCounter(true);
        assertEquals(2, prefs().getInt("remaining", 0));
        clickAfterEntrance(R.id.easy_rate_close_button);
        // Closing starts the count again and keeps asking.
        assertEquals(3, prefs().getInt("remaining", 0));
        assertTrue(manager.canAskToRate());

        // A second prompt in the same test, so the recorded actions add up to close then don't
        // ask.
        clickAfterEntrance(R.id.easy_rate_do_not_ask);
        assertTrue(prefs().getBoolean("doNotAsk", false));
        assertFalse(manager.canAskToRate());
        assertEquals(Arrays.asList(3, 2), helper().actions);
    }

    @Test
    public void backDuringTheFadeReportsNoSecondAction() {
        EasyRateActivity activity = Robolectric.buildActivity(EasyRateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The back press comes straight after the click, before the exit has played.
        assertTrue(activity.findViewById(R.id.easy_rate_do_not_ask).performClick());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        // Only the don't-ask action is recorded, and its setting is still saved.
        assertEquals(Collections.singletonList(2), helper().actions);
        assertTrue(prefs().getBoolean("doNotAsk", false));
    }
}
