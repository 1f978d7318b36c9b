/*
 * Stores a campaign's files as already downloaded, hands the manager that one two-panel campaign,
 * opens its click URL from a plain host activity, and builds EasyImmersiveActivity from the intent
 * this starts. The test then walks the screens: it checks the panel count, arrows and colors,
 * opens the first panel's child page through the call to action, comes back with the toolbar
 * button, moves right and opens the second panel's video. Closing finishes the activity. The
 * tracker hits sent since the last "loading" must name the screens in the order they were visited.
 */
package com.gardenor.core.ads.immersive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardenor.analytics.TagManager;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.fragments.EasyImmersiveVideoFragment;
import com.gardenor.core.ads.immersive.fragments.EasyImmersiveWebViewFragment;
import com.gardenor.core.ads.immersive.fragments.EasyVerticalPagerFragment;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveAdClickHandler;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveFragmentCreator;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.util.view.BlockableViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A campaign opened from its click URL, full screen: its panels side by side, each a parent page over a child page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyImmersiveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created inside the test and stopped by stopServer after it.
     */
    private Immersive.Server server;

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    /**
     * Returns the first fragment of the type whose "panel" argument has the given position; a
     * negative panel skips that check and returns the first of the type. If none matches, it
     * throws AssertionError and fails the test.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type, int panel) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && (panel < 0 || ((Panel) fragment.getArguments().getParcelable("panel")).getPosition() == panel)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not found");
    }

    private static void idle() {
        // Moves the main looper clock 100 ms ahead and runs what falls due, which with paused
        // frames is how animations and fragment work advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void clickUrlOpensThePanelsAndTheirPages() throws Exception {
        // the arrows and the call to action pulse without end: frames wait for the clock, moved on by idle()
        ShadowChoreographer.setPaused(true);
        server = new Immersive.Server();
        // The server is given no files; the assets come from the rows stored below under URLs
        // built from this base.
        String base = server.url("");
        for (String path : Immersive.FILES) {
            // Files ending in .mp4 are stored with asset type 1 and the images with 0.
            Immersive.storeDownloaded(app, 12, base + path, path.endsWith(".mp4") ? 1 : 0);
        }
        EasyImmersiveManager manager = Immersive.freshManager(app);
        // The campaign ends a minute after NOW, with lastModified 5.
        manager.setCampaigns(Immersive.ads(Immersive.campaign(12, base, Immersive.NOW + 60, 5)));
        Immersive.idleBackground(manager);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EasyImmersiveAdClickHandler clickHandler = new EasyImmersiveAdClickHandler(host, EasyImmersiveFragmentCreator.class);
        // The id in the URL, 12, is the id given to the campaign and to the stored files.
        assertTrue(clickHandler.handlesClickUrl("immersive://12"));
        clickHandler.open("immersive://12");
        // open only records the start on the host; the intent is read back from the shadow to
        // build the real activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        EasyImmersiveActivity activity = Robolectric.buildActivity(EasyImmersiveActivity.class, intent).setup().get();
        idle();

        BlockableViewPager pager = activity.findViewById(R.id.easy_view_pager);
        TextView close = activity.findViewById(R.id.easy_close_button);
        View left = activity.findViewById(R.id.easy_left_button), right = activity.findViewById(R.id.easy_right_button);
        // One page per panel: the campaign has 2.
        assertEquals(2, pager.getAdapter().getCount());
        // On the first panel there is nothing to the left, so only the right arrow shows.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(left.getVisibility(), right.getVisibility()));
        // black skin: white text on black
        assertEquals(0xffffffff, close.getCurrentTextColor());

        EasyVerticalPagerFragment first = find(activity.getSupportFragmentManager(), EasyVerticalPagerFragment.class, 0);
        TextView callToAction = first.getView().findViewById(R.id.easy_cta_text);
        assertEquals("Discover", callToAction.getText().toString());
        // The red comes from the campaign skin's callToAction color "#ff0000".
        assertEquals(0xffff0000, callToAction.getCurrentTextColor());
        first.getView().findViewById(R.id.easy_cta).performClick();
        idle();
        // Position 1 is the child page under the first panel, and the close button hides while it
        // shows.
        assertEquals(1, first.getCurrentHorizontalPosition());
        assertEquals(View.GONE, close.getVisibility());
        EasyImmersiveWebViewFragment web = find(first.getChildFragmentManager(), EasyImmersiveWebViewFragment.class, -1);
        // The first panel's bottom asset is the web page /page.html.
        assertEquals(base + "/page.html", shadowOf((WebView) web.getView().findViewById(R.id.easy_webview)).getLastLoadedUrl());

        Toolbar toolbar = web.getView().findViewById(R.id.easy_toolbar);
        // Clicks every ImageButton child of the toolbar; the checks below expect this to return to
        // the parent page.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals(0, first.getCurrentHorizontalPosition());
        assertEquals(View.VISIBLE, close.getVisibility());

        right.performClick();
        idle();
        assertEquals(1, activity.getCurrentHorizontalPosition());
        // On the last panel the arrows swap: left shows and right hides.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(left.getVisibility(), right.getVisibility()));
        EasyVerticalPagerFragment second = find(activity.getSupportFragmentManager(), EasyVerticalPagerFragment.class, 1);
        second.getView().findViewById(R.id.easy_down_button).performClick();
        idle();
        // find throws if the second panel's child page holds no video fragment.
        find(second.getChildFragmentManager(), EasyImmersiveVideoFragment.class, -1);

        close.performClick();
        assertTrue(activity.isFinishing());
        List<String> hits = new ArrayList<>();
        // Event hits carry a category in &ec and a label in &el and are written "category/label";
        // screen hits are written as their &cd screen name.
        for (Map<String, String> hit : TagManager.getInstance().getTracker(app.getString(R.string.easy_immersive_ga_id)).getSentHits()) {
            hits.add(hit.containsKey("&ec") ? hit.get("&ec") + "/" + hit.get("&el") : hit.get("&cd"));
        }
        // Only hits from the last "loading" on are compared, which leaves out hits that the shared
        // tracker holds from before. The order is the parent and child of panel 1, back to its
        // parent, then the parent and child of panel 2, and the close event labelled with id 12.
        assertEquals(Arrays.asList("loading", "parent_1", "child_1", "parent_1", "parent_2", "child_2", "close/12"),
                hits.subList(hits.lastIndexOf("loading"), hits.size()));
    }
}
