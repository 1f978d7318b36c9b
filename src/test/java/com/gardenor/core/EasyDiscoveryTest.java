/*
 * Runs one discovery item through a full reveal inside a scroll view, driving measure and layout
 * by hand at 400×600. A loopback HTTP server records the path of each request in a queue, and a
 * resolver on the DeepLinkManager singleton collects the URIs it is given. The test polls both
 * queues with a 5 s timeout, so the pixel and click requests can finish off the test thread. The
 * finally block clears the resolver and stops the server, so the shared singleton is not left set
 * for other tests.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardenor.core.deeplink.manager.DeepLinkManager;
import com.gardenor.core.deeplink.resolver.DeepLinkResolver;
import com.gardenor.core.discovery.models.EasyDiscoveryView;
import com.gardenor.core.discovery.models.EasySmartDiscovery;
import com.gardenor.core.discovery.models.ImageDiscoveryConfig;
import com.gardenor.core.discovery.views.EasyDiscoveryItemView;
import com.gardenor.core.discovery.views.EasyDiscoveryScrollView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A discovery image is revealed as the content above it scrolls away, its
 * impression pixel fires once shown, and a click on an app link reaches the app's resolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyDiscoveryTest {

    /**
     * Gives the view full-width LinearLayout params with the given height and returns the same
     * view, so it can go straight into addView.
     */
    private static View sized(View view, int height) {
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Test
    public void revealImpressionAndDeepLinkClick() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress when
        // the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Each request records its path, then gets a 204 with no body (length -1); closing the
        // exchange lets the client's request complete.
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        final BlockingQueue<Uri> resolved = new LinkedBlockingQueue<>();
        // This sets shared state on a singleton, so the finally block must reset it.
        DeepLinkManager.getInstance().setResolver(new DeepLinkResolver() {
            @Override
            public void resolve(Context context, Uri deepLinkUri) {
                resolved.add(deepLinkUri);
            }
        });
        try {
            Context context = RuntimeEnvironment.getApplication();
            EasyDiscoveryScrollView scrollView = new EasyDiscoveryScrollView(context, null);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(content);
            // The 1000 px spacer puts the item's top at y = 1000 in the scrolled content, so the
            // anchor's bottom lands at 1100.
            content.addView(sized(new View(context), 1000));

            // The item view stacks the pushed content over the discovery image.
            EasyDiscoveryItemView item = new EasyDiscoveryItemView(context, null);
            content.addView(sized(item, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout pushed = new LinearLayout(context);
            pushed.setOrientation(LinearLayout.VERTICAL);
            View anchor = sized(new View(context), 100);
            anchor.setId(R.id.easy_discovery_anchor);
            pushed.addView(anchor);
            pushed.addView(sized(new View(context), 800));
            item.setView(pushed);

            EasyDiscoveryView discovery = (EasyDiscoveryView) item.findViewById(R.id.easy_discovery_view);
            View pushedContent = item.findViewById(R.id.easy_discovery_pushed_content);
            discovery.setKeepState(true);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The click URL has a custom scheme, so it should go to the resolver. The click
            // counter and both impression URLs point at the local server, so their hits show up in
            // the queue.
            discovery.setDiscovery(new Gson().fromJson("{\"clickUrl\":\"squeezie://video/42\",\"clickUrlCounter\":\""
                    + base + "/click\",\"pxielImp\":\"" + base + "/imp\",\"pixelImpTierce\":\"" + base + "/imp3\"}",
                    EasySmartDiscovery.class));
            // The 200×100 bitmap is scaled to the 400 px width, which gives 400 / 200 × 100 = 200
            // px, the final height checked below.
            item.setConfig(new ImageDiscoveryConfig(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

            // Reused because the later bitmap change is only measured on a fresh pass.
            Runnable layoutPass = () -> {
                scrollView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
                scrollView.layout(0, 0, 400, 600);
            };
            layoutPass.run();
            assertEquals(200, discovery.getFinalHeight());

            // Viewport bottom 1150 is 50 px past the anchor's bottom (1000 + 100).
            scrollView.scrollTo(0, 550);
            assertEquals(50f, pushedContent.getTranslationY(), 0f);
            // Compared as a set because the two impression requests may arrive in either order;
            // each poll waits up to 5 s.
            assertEquals(new HashSet<>(Arrays.asList("/imp", "/imp3")),
                    new HashSet<>(Arrays.asList(hits.poll(5, TimeUnit.SECONDS), hits.poll(5, TimeUnit.SECONDS))));
            // Only part of the image is shown, so the item must not count as opened yet.
            assertFalse(discovery.isHasBeenOpened());

            // The viewport bottom is now 1500, 400 past the anchor. The translation stops at the
            // 200 px final height and the item counts as opened.
            scrollView.scrollTo(0, 900);
            assertEquals(200f, pushedContent.getTranslationY(), 0f);
            assertTrue(discovery.isHasBeenOpened());

            // The click should give the URI to the app's resolver and send one request to the
            // click counter.
            discovery.performClick();
            assertEquals(Uri.parse("squeezie://video/42"), resolved.poll(5, TimeUnit.SECONDS));
            assertEquals("/click", hits.poll(5, TimeUnit.SECONDS));

            // An image arriving once laid out, as a downloaded one does: the next layout pass gives its height.
            layoutPass.run();
            // This 200×50 bitmap arrives after the view is laid out. At 400 px wide it should
            // measure 400 / 200 × 50 = 100 px on the next pass.
            discovery.setBitmap(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
            layoutPass.run();
            assertEquals(100, discovery.getHeight());
        } finally {
            DeepLinkManager.getInstance().setResolver(null);
            // Waits at most 1 s for open exchanges before it closes the server.
            server.stop(1);
        }
    }
}
