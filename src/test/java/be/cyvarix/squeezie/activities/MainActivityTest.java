/*
 * Drives MainActivity under Robolectric and checks three behaviours: the screen hits sent to the
 * app's tracker for each tab, when the interstitial screen is started for a result, and Back
 * finishing the activity. The Squeezie application's static flags and the network are reset before
 * each test. The app's background state changes on other threads, so goToBackground waits on
 * app.inBackground both before and after sending TRIM_MEMORY_UI_HIDDEN. expectInterstitial checks
 * the next activity started for a result, consumes it and returns its intent.
 */
package be.cyvarix.squeezie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import be.cyvarix.squeezie.Feed;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;
import be.cyvarix.squeezie.fragments.MemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Squeezie app;

    @Before
    public void setUp() {
        app = (Squeezie) RuntimeEnvironment.getApplication();
        // enabled and sharing are static and outlive a test, so each test sets them again.
        Squeezie.enabled = true;
        Squeezie.sharing = false;
        Feed.network(true);
    }

    @Test
    public void screenHitsOnStartAndOnEachTabChange() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);

        // One tab click and one pager change, so the expected list is the start hit plus one hit
        // per change.
        tabs.getChildAt(1).performClick();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);

        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : app.getTracker().getSentHits()) {
            // The screen name of each sent hit is read from its "&cd" field.
            screens.add(hit.get("&cd"));
        }
        assertEquals("[Main, Screen Channel Cyprien Gaming, Screen Social Networks]", screens.toString());
    }

    @Test
    public void interstitialAtStartAndAgainAfterTheBackgroundButNotBackFromAShare() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadowMain = shadowOf(main.get());
        // setup alone is expected to have started the interstitial for a result.
        Intent request = expectInterstitial(shadowMain);

        // No ad to deliver: the interstitial screen finishes at once and says so.
        Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, request).setup().get();
        // The interstitial finishes after work off the main thread, so the test waits until it is
        // finishing.
        Feed.idleUntil(interstitial::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(interstitial).getResultCode());
        Intent result = shadowOf(interstitial).getResultIntent();
        // The default is true, so a missing extra fails this check just as a true value would.
        assertFalse(result.getBooleanExtra("interstitial_state", true));
        // Delivers the interstitial's result back to MainActivity as if it had returned.
        shadowMain.receiveResult(request, Activity.RESULT_OK, result);

        // A pause that is a trip between screens opens nothing.
        main.pause().resume();
        // Without a trim-memory signal, this pause and resume count as a move between screens.
        assertNull(shadowMain.getNextStartedActivityForResult());

        // Back in front from a share: no interstitial.
        Squeezie.sharing = true;
        goToBackground();
        main.pause().resume();
        assertNull(shadowMain.getNextStartedActivityForResult());

        // The app went to the background: back in front, a new interstitial opens.
        goToBackground();
        main.pause().resume();
        expectInterstitial(shadowMain);
    }

    @Test
    public void interstitialOpensAgainAfterTheBackgroundWhenTheLastOneWasLeftWithBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadowMain = shadowOf(main.get());
        Intent request = expectInterstitial(shadowMain);

        // Back on the interstitial screen: it finishes without a result of its own.
        shadowMain.receiveResult(request, Activity.RESULT_CANCELED, null);

        goToBackground();
        main.pause().resume();
        expectInterstitial(shadowMain);
    }

    @Test
    public void backLeavesOnceTheMemesPageIsGone() {
        Squeezie.enabled = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        pager.setCurrentItem(2);
        assertTrue(adapter.getFragmentAtIndex(2) instanceof MemeFragment);

        pager.setCurrentItem(0);
        // Once the pager leaves page 2, the adapter no longer holds its MemeFragment, and Back is
        // expected to finish the activity.
        assertNull(adapter.getFragmentAtIndex(2));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private Intent expectInterstitial(ShadowActivity shadowMain) {
        ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
        assertEquals(InterstitialActivity.class.getName(), started.intent.getComponent().getClassName());
        // The interstitial must be requested with request code 2024.
        assertEquals(2024, started.requestCode);
        return started.intent;
    }

    /** The app's timers run on threads of their own: waits for the last resume's reset first. */
    private void goToBackground() throws Exception {
        // Waiting first for the foreground state keeps a late reset from the previous resume from
        // landing after the trim and undoing it.
        waitForBackground(false);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        waitForBackground(true);
    }

    private void waitForBackground(boolean inBackground) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The wait gives up through assertTrue after about 10 s.
        while (app.inBackground != inBackground) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
