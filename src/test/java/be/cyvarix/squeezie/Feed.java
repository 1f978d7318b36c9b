/*
 * start serves a folder of stub JSON over HTTP after marking the network connected. network
 * rewrites every NetworkInfo held by the shadow ConnectivityManager. idleUntil alternates draining
 * the main looper with short sleeps, so results posted from other threads get processed. snackbar
 * walks the window's view tree breadth-first and returns the first Snackbar it finds.
 */
package be.cyvarix.squeezie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import channelfeed.ChannelFeedServer;
import com.nispok.snackbar.Snackbar;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stubs' channel feed server on this machine, a wait for work done off the main thread, and
 * the snackbar a screen shows.
 */
public final class Feed {

    public static HttpServer start(File folder) throws IOException {
        // Network is set first, so a screen that loads as soon as it starts already sees a
        // connection.
        network(true);
        return ChannelFeedServer.start(ChannelFeedServer.PORT, folder);
    }

    public static HttpServer start() throws IOException {
        // The path is relative to the working directory the tests run in.
        return start(new File("stubs/feed"));
    }

    /** The device's default networks with their type names: mobile connected, or none connected. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            // The type name is set by reflection: "WIFI" for wifi entries and "MOBILE" for every
            // other type.
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            // Only non-wifi entries can be connected. With connected true, mobile is CONNECTED and
            // wifi DISCONNECTED; with false, all are DISCONNECTED.
            shadowOf(info).setConnectionStatus(connected && !wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper until done answers true (10 s at most). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // The condition is checked once more after each idle, so a result that lands just
            // before the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(20);
        }
    }

    public static Snackbar snackbar(Activity activity) {
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            // Taking from the front makes the walk breadth-first, so the snackbar nearest the root
            // wins.
            View view = views.remove(0);
            if (view instanceof Snackbar) {
                return (Snackbar) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // The whole tree was walked and no Snackbar was found.
        throw new AssertionError("no snackbar shown");
    }
}
