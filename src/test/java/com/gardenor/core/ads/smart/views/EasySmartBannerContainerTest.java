/*
 * Checks that EasySmartBannerContainer loads its Smart banner children one after another, one
 * child per argument set, and that it hands a click the listener takes over to that listener.
 * banner() builds each child so that it logs its name and page id before loading. The main looper
 * is idled so that the results with no ad run through.
 */
package com.gardenor.core.ads.smart.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.gardenor.core.ads.RecordingListener;
import com.gardenor.core.ads.SmartArgs;
import com.smartadserver.android.library.ui.SASAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasySmartBannerContainerTest {

    private final List<String> log = new ArrayList<>();

    /**
     * The anonymous subclass captures name, so each log entry tells which child loaded.
     */
    private EasySASBannerView banner(Context context, final String name) {
        return new EasySASBannerView(context) {
            @Override
            public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, SASAdView.AdResponseHandler handler) {
                log.add(name + " " + pageId);
                super.loadAd(siteId, pageId, formatId, master, target, handler);
            }
        };
    }

    @Test
    public void bannersLoadOneAfterAnotherAndClicksGoToTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        EasySmartBannerContainer container = new EasySmartBannerContainer(context, null);
        EasySASBannerView first = banner(context, "first");
        container.addView(first);
        container.addView(banner(context, "second"));
        container.addView(banner(context, "third"));
        RecordingListener listener = new RecordingListener();
        // Setting handlesUrls makes the listener take clicks itself, which the last assertion
        // depends on.
        listener.handlesUrls = true;

        // There are two argument sets for three children, so the third child is never loaded.
        container.loadAd(listener, SmartArgs.of(1, "p1", 10), SmartArgs.of(1, "p2", 10));
        shadowOf(Looper.getMainLooper()).idle();

        // as many banners as params, each after the previous one had no ad
        assertEquals(Arrays.asList("first p1", "second p2"), log);
        // The first banner found no ad and is hidden.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(Arrays.asList("finished"), listener.events);

        // a click the app handles reaches the listener with its URL instead of the SDK's browser
        first.open("https://example.invalid/landing");
        // The click's events follow "finished": first "failed:" followed by the URL, then
        // "opened".
        assertEquals(Arrays.asList("finished", "failed:https://example.invalid/landing", "opened"), listener.events);
    }
}
