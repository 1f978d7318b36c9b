/*
 * Before each test a local feed server starts on the stub files, and it is stopped after. The test
 * opens the launcher activity, waits until the first channel tab lists its three rows and the
 * first thumbnail has loaded, then draws the whole window into a bitmap and writes it as a PNG.
 * Native graphics mode and a fixed 360x640dp xhdpi screen make that drawing a real image of a set
 * size.
 */
package be.cyvarix.squeezie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.squeezie.activities.MainActivity;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;
import be.cyvarix.squeezie.fragments.ChannelMasterFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the launcher activity with the Squeezie application. Also the README's start
 * command: it leaves the screen it shows in main-screen.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    private HttpServer feed;

    @Before
    public void startFeed() throws Exception {
        // Feed.start also marks the mobile network connected before the activity asks for data.
        feed = Feed.start();
    }

    @After
    public void stopFeed() {
        // A delay of 0 closes the server without waiting for open exchanges.
        feed.stop(0);
    }

    @Test
    public void launcherOpensTheMainScreenWithFourTabsAndTheFirstChannel() throws Exception {
        Squeezie app = (Squeezie) RuntimeEnvironment.getApplication();
        // The application class must have set up the image loader before any thumbnail can load.
        assertTrue(Squeezie.imageLoader.isInited());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The tabs view wraps one strip whose children are the tab views, hence getChildAt(0).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        final MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        final ListView list = ((ChannelMasterFragment) adapter.getFragmentAtIndex(0)).getListView();
        // Rows arrive from work off the main thread. idleUntil keeps draining the main looper
        // until the three stub rows are laid out.
        Feed.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("LE GRAND TEST DES JEUX DE L'ÉTÉ", ((TextView) list.getChildAt(0).findViewById(R.id.youtube_title)).getText().toString());
        final ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.youtube_imageView);
        // The thumbnail loads separately from the row text, so it needs its own wait before the
        // screen is drawn.
        Feed.idleUntil(() -> thumbnail.getDrawable() != null);

        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).clearAnimation(); // the rows as they stand after their fade-in
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size, so the image covers the whole window at
        // the configured screen size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The build folder is two levels above the folder holding robolectric.properties on the
        // test classpath.
        File buildDir = new File(AppStartTest.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(buildDir, "main-screen.png"))) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
