/*
 * Checks the banner waterfall of EasyMediationBannerContainer across Smart, AdMob and AppNexus
 * child views. Each child is overridden to record into the shared tried list before delegating, so
 * the list shows which providers were asked and in what order. After loadAd the main looper is
 * idled so that the queued callbacks run. The first test expects every provider to be tried in
 * child order and only a "finished" event; the second expects children that cannot load to be
 * skipped.
 */
package com.gardenor.core.ads.mediation.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.appnexus.opensdk.BannerAdView;
import com.gardenor.core.ads.RecordingListener;
import com.gardenor.core.ads.SmartArgs;
import com.gardenor.core.ads.admob.request.AdMobRequestParams;
import com.gardenor.core.ads.appnexus.request.AppNexusParams;
import com.gardenor.core.ads.smart.adapters.SmartBannerAdapter;
import com.gardenor.core.ads.smart.views.EasySASBannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
public class EasyMediationBannerContainerTest {

    /**
     * The anonymous child views write into this list. JUnit makes a new test instance per method,
     * so each test starts with it empty.
     */
    private final List<String> tried = new ArrayList<>();

    @Test
    public void eachProviderWithoutAdHandsOnToTheNextThenFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        EasyMediationBannerContainer container = new EasyMediationBannerContainer(context);
        // added in the layout's order, AdMob last as RecyclerHelper does: the waterfall follows the children
        container.addView(new EasySASBannerView(context) {
            @Override
            public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, SASAdView.AdResponseHandler handler) {
                // Records the ids exactly as they arrive, so the test can see that
                // SmartArgs.of(12, "page", 34) reaches the view unchanged.
                tried.add("smart " + siteId + "/" + pageId + "/" + formatId);
                super.loadAd(siteId, pageId, formatId, master, target, handler);
            }
        });
        container.addView(new BannerAdView(context) {
            @Override
            public boolean loadAd() {
                tried.add("appnexus");
                return super.loadAd();
            }
        });
        // Inserted at index 1, which makes the child order Smart, AdMob, AppNexus, the same order
        // the assertion below expects.
        container.addView(new AdView(context) {
            @Override
            public void loadAd(AdRequest request) {
                tried.add("admob " + getAdUnitId());
                super.loadAd(request);
            }
        }, 1);
        RecordingListener listener = new RecordingListener();
        // The instance initializer sets adUnitId. The expected "admob unit-1" shows that the
        // container copies this id onto the AdView before loading.
        AdMobRequestParams adMob = new AdMobRequestParams() {
            {
                adUnitId = "unit-1";
            }
        };

        // There is one params object per provider kind. Each child finds no ad here and passes on
        // to the next, so all three get tried.
        container.loadAd(listener, SmartArgs.of(12, "page", 34), adMob, new AppNexusParams());
        // Idling runs every callback posted to the main thread, so the whole waterfall has ended
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("smart 12/page/34", "admob unit-1", "appnexus"), tried);
        // no fill is no error: the caller only hears the end of the waterfall
        assertEquals(Arrays.asList("finished"), listener.events);
        // Every child, whether it was tried or not, is left GONE after a waterfall with no fill.
        for (int i = 0; i < container.getChildCount(); i++) {
            assertEquals(View.GONE, container.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void childWithoutParamsIsSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        EasyMediationBannerContainer container = new EasyMediationBannerContainer(context);
        // Only a Smart adapter is made available. The Smart child gets no Smart params, and the
        // AdView is not among the available adapters even though AdMob params are passed, so
        // neither of them loads.
        container.setAvailableAdapters(Arrays.asList(new SmartBannerAdapter(context)));
        container.addView(new EasySASBannerView(context));
        container.addView(new AdView(context) {
            @Override
            public void loadAd(AdRequest request) {
                tried.add("admob");
            }
        });
        RecordingListener listener = new RecordingListener();

        container.loadAd(listener, new AdMobRequestParams());
        shadowOf(Looper.getMainLooper()).idle();

        // The AdView override records without calling super, so an empty list proves that it was
        // never asked.
        assertEquals(0, tried.size());
        // Even when nothing was tried, the listener still receives exactly one "finished".
        assertEquals(Arrays.asList("finished"), listener.events);
    }
}
