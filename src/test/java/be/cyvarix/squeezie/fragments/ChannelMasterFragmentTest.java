/*
 * Tests the channel list fragments inside MainActivity against a feed server. The server reads a
 * temporary copy of two channel files, so a test can rewrite or stop the feed without touching the
 * stubs. channel builds the activity on first use and returns the pager's fragment at an index.
 * loadedList waits until that list holds a given row count. row renders a row straight from the
 * adapter, so rows not laid out on screen can be read too. The tests cover each channel's content,
 * pull to refresh, a failed reload, sharing, opening a video and the offline snackbar.
 */
package be.cyvarix.squeezie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.squeezie.Feed;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.activities.MainActivity;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;

import com.nispok.snackbar.Snackbar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChannelMasterFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer feed;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Squeezie.enabled = false;
        Squeezie.sharing = false;
        File data = folder.newFolder("feed");
        new File(data, "channels").mkdir();
        // Only channels 0 and 1 are copied, the two lists the tests read.
        for (String channel : new String[]{"0", "1"}) {
            String json = "channels/" + channel + ".json";
            Files.copy(new File("stubs/feed", json).toPath(), new File(data, json).toPath());
        }
        feed = Feed.start(data);
    }

    @After
    public void tearDown() {
        feed.stop(0);
    }

    private ChannelMasterFragment channel(int index) {
        // Built once and reused, so every call returns fragments of the same activity.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (ChannelMasterFragment) ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(index);
    }

    private ListView loadedList(int index, final int rows) throws Exception {
        final ListView list = channel(index).getListView();
        Feed.idleUntil(() -> list.getCount() == rows);
        return list;
    }

    /** Row i as the list shows it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, whatever is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChannelListsItsOwnVideos() throws Exception {
        ListView squeezie = loadedList(0, 3);
        ListView gaming = loadedList(1, 2);

        assertEquals("RÉACTION AUX COMMENTAIRES", text(row(squeezie, 1), R.id.youtube_title));
        assertEquals("1204311 vues", text(row(squeezie, 1), R.id.youtube_viewsCount));
        // The year count depends on today's date, so only its shape is checked, such as "3 ans" or
        // "1 an".
        assertTrue(text(row(squeezie, 1), R.id.youtube_time).matches("\\d+ ans?"));
        assertEquals("LET'S PLAY : ÉPISODE 12", text(row(gaming, 0), R.id.youtube_title));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        loadedList(0, 3);
        // Replaces channel 0's file with a single video, so a correct reload shows exactly one
        // row.
        Files.write(folder.getRoot().toPath().resolve("feed/channels/0.json"),
                "[{\"id\": \"sqVideo0009\", \"title\": \"Nouvelle vidéo\", \"viewCount\": 12}]".getBytes(StandardCharsets.UTF_8));

        SwipeRefreshLayout layout = channel(0).getSwipeRefreshLayout();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();

        ListView list = loadedList(0, 1);
        assertEquals("NOUVELLE VIDÉO", text(row(list, 0), R.id.youtube_title));
        // After a reload succeeds, the spinner must be off.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void aFailedReloadKeepsTheListAndStopsTheSpinner() throws Exception {
        loadedList(0, 3);
        // Stopping the server makes the reload's request fail.
        feed.stop(0);
        final SwipeRefreshLayout layout = channel(0).getSwipeRefreshLayout();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();

        Feed.idleUntil(() -> !layout.isRefreshing());
        assertEquals(3, channel(0).getListView().getCount());
        // A running server is put back in the field for tearDown to stop.
        feed = Feed.start(folder.getRoot());
    }

    @Test
    public void shareAVideo() throws Exception {
        ListView list = loadedList(0, 3);
        // Row 1 of channel 0 is video sqVideo0002, as the asserted share text shows.
        row(list, 1).findViewById(R.id.youtube_share_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.youtube.com/watch?v=sqVideo0002", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sets the static flag that MainActivityTest shows keeps the interstitial from
        // opening on return.
        assertTrue(Squeezie.sharing);
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            // At least one log line under the analytics tag must name both the event and the video
            // id.
            tracked |= item.msg.contains("Video Shared") && item.msg.contains("sqVideo0002");
        }
        assertTrue(tracked);
    }

    @Test
    public void tapAVideoToOpenIt() throws Exception {
        ListView list = loadedList(1, 2);
        // The click passes the rendered row with the adapter's own id for position 1.
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("vnd.youtube://gmVideo0002", open.getDataString());
    }

    @Test
    public void noNetworkShowsTheRedSnackbar() throws Exception {
        Feed.network(false);
        ListView list = channel(0).getListView();
        // A condition that is already true drains the main looper just once.
        Feed.idleUntil(() -> true);

        // With no connection, nothing is loaded and the list stays empty.
        assertEquals(0, list.getCount());
        Snackbar snackbar = Feed.snackbar(activity);
        assertEquals("Pas de connection internet !", snackbar.getText().toString());
        assertEquals(Color.parseColor("#b80c0c"), snackbar.getColor());
    }
}
