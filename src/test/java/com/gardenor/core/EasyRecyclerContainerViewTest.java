/*
 * Tests the generic list container through VideoList, a subclass shaped like app code. Its
 * loadData adds at most 10 items per call up to 25, or starts again when forced. Its adapter shows
 * one 100 px row for each container entry. The static sBanner flag decides whether a banner slot
 * exists. The first test covers the first load on attach, sections woven between items, paging on
 * scroll and pull-to-refresh. The other two swap the first banner child for a Smart banner stub
 * that loads at once, restart the inserts and check visibility, click routing and the loaded
 * callback.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.gardenor.core.ads.SmartArgs;
import com.gardenor.core.ads.base.ClickHandler;
import com.gardenor.core.ads.mediation.views.EasyMediationBannerContainer;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.smart.views.EasySASBannerView;
import com.gardenor.core.discovery.models.DiscoveryConfig;
import com.gardenor.core.recycler.adapter.BaseRecyclerAdapter;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.google.android.gms.ads.AdView;
import com.smartadserver.android.library.model.SASAdElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The list container loads, refreshes, pages, weaves sections in and holds a banner slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyRecyclerContainerViewTest {

    /**
     * Read through hasBanner. It is static and set before each list is built because the tests
     * expect the banner slot to exist, or not, right after construction.
     */
    static boolean sBanner;

    /** A list of 25 videos served 10 at a time, as an app would write it. */
    static class VideoList extends EasyRecyclerContainerView<Bundle> {
        int loads;
        final List<String> clicks = new ArrayList<>();

        VideoList(Context context) {
            super(context, null);
            // Routes only squeezie: URLs to this handler, which records them for the assertions.
            bannerClickHandlers = Collections.<ClickHandler>singletonList(new ClickHandler() {
                @Override
                public boolean handlesClickUrl(String url) {
                    return url.startsWith("squeezie:");
                }

                @Override
                public void open(String url) {
                    clicks.add(url);
                }
            });
        }

        @Override
        public void loadData(boolean force) {
            loads++;
            // A forced load or a first load starts from an empty list; otherwise the current items
            // are copied so the new page is appended. Successive calls give 10, 20, then 25.
            List<Bundle> page = force || data == null ? new ArrayList<Bundle>() : new ArrayList<>(data);
            for (int i = 0; i < 10 && page.size() < 25; i++) {
                page.add(new Bundle());
            }
            // The data is set and loading cleared before the sections and views are rebuilt from
            // it.
            setData(page);
            setLoading(false);
            updateSections();
            updateViews();
        }

        @Override
        protected BaseRecyclerAdapter<?> createAdapter() {
            return new BaseRecyclerAdapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View row = new View(parent.getContext());
                    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    return new RecyclerView.ViewHolder(row) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    // One row per container entry, which counts data items and section entries
                    // together.
                    return getContainers() == null ? 0 : getContainers().size();
                }

                @Override
                public boolean isDiscoveryType(int itemType) {
                    return false;
                }

                @Override
                public void bindDiscoveryItem(Context context, DiscoveryConfig config) {
                }
            };
        }

        @Override
        public boolean hasMore() {
            // Paging stops once all 25 items are loaded.
            return getRealDataSize() < 25;
        }

        @Override
        public int getNbColumns() {
            return 1;
        }

        @Override
        protected boolean isSwipeRefreshEnabled() {
            return true;
        }

        @Override
        protected Class<?> getInnerDataClass() {
            return Bundle.class;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void resetData() {
            // Clearing the data makes the next load start again from the first page.
            data = null;
        }

        @Override
        public boolean hasBanner() {
            return sBanner;
        }

        @Override
        public EasySmartArgs getSmartBannerArgs() {
            return SmartArgs.of(1, "home", 2);
        }
    }

    /**
     * Runs main-looper work posted within the next second.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsPagesRefreshesAndWeavesSections() {
        sBanner = false;
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        VideoList list = new VideoList(context);
        SparseArray<Section> sections = new SparseArray<>();
        // Sections are keyed 0 and 5 to place one before the first item and one further in.
        sections.put(0, new Section());
        sections.put(5, new Section());
        list.setSections(sections);
        assertNull(list.getBannerContainer());

        // Attaching loads the first page; the progress bar gives way to the list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(list);
        idle();
        assertEquals(1, list.loads);
        // 10 items plus 2 sections give 12 rows. The expected order is section, items 0 to 4,
        // section, items 5 to 9, so entry 6 is the second section.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(list.getContainers().get(6).getData() instanceof Section);
        assertEquals(View.VISIBLE, list.getRecyclerView().getVisibility());
        assertEquals(View.GONE, list.getProgressBar().getVisibility());

        // Scrolling near the end loads the next page.
        list.getRecyclerView().scrollBy(0, 600);
        idle();
        assertEquals(2, list.loads);
        assertEquals(20, list.getRealDataSize());

        // Pulling to refresh starts again from the first page and stops the spinner.
        SwipeRefreshLayout swipe = list.getSwipeRefreshLayout();
        swipe.setRefreshing(true);
        // Calls the refresh listener the container set on the layout, taken from its private
        // field, just as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
        // A refresh goes back to one page of 10 items and stops the spinner.
        assertEquals(10, list.getRealDataSize());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void bannerSlotHoldsTheMediatedBannersAndAClickReachesTheAppsHandler() {
        sBanner = true;
        VideoList list = new VideoList(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light));
        EasyMediationBannerContainer banner = (EasyMediationBannerContainer) list.getBannerContainer();
        // The second child is an AdMob AdView with this id, hidden until it has an ad.
        View adMob = banner.getChildAt(1);
        assertTrue(adMob instanceof AdView);
        assertEquals(R.id.easy_admob_banner, adMob.getId());
        assertEquals(View.GONE, adMob.getVisibility());

        // A Smart banner that gets an ad, clicked on an app link.
        EasySASBannerView smart = new EasySASBannerView(banner.getContext()) {
            @Override
            public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
                handler.adLoadingCompleted(new SASAdElement());
            }
        };
        // The stub takes the place of the first child, the Smart slot.
        banner.removeViewAt(0);
        banner.addView(smart, 0);
        // After restoreInserts and an idle, the stub has been loaded and the test expects it
        // visible.
        list.restoreInserts();
        idle();
        assertEquals(View.VISIBLE, smart.getVisibility());
        // An app link opened from the banner should reach the list's click handler.
        smart.open("squeezie://video/42");
        assertEquals(Collections.singletonList("squeezie://video/42"), list.clicks);
    }

    @Test
    public void aLoadedBannerIsReportedAsLoadedNotClicked() {
        sBanner = true;
        final List<String> events = new ArrayList<>();
        // Records the banner callbacks so the test can check that a load reports only "loaded" and
        // no click.
        VideoList list = new VideoList(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)) {
            @Override
            public void onBannerLoaded(View banner) {
                events.add("loaded");
            }

            @Override
            public void onBannerClicked(View view) {
                events.add("clicked");
            }
        };
        EasyMediationBannerContainer banner = (EasyMediationBannerContainer) list.getBannerContainer();
        banner.removeViewAt(0);
        banner.addView(new EasySASBannerView(banner.getContext()) {
            @Override
            public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
                handler.adLoadingCompleted(new SASAdElement());
            }
        }, 0);
        list.restoreInserts();
        idle();
        assertEquals(Collections.singletonList("loaded"), events);
    }
}
