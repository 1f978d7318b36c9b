/*
 * Covers both bullet strips that follow a ViewPager. The plain strip keeps one bullet per adapter
 * page, marks the current page's bullet as activated and rebuilds after notifyDataSetChanged. The
 * looping strip folds a looping adapter's pages onto its data items. It rejects a pager whose
 * adapter is not a DataPagerAdapter with IllegalArgumentException, and it accepts one later
 * through updateAdapter. Pages is a minimal adapter whose count the test can change;
 * LoopingAdapter repeats three strings 100 times.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.gardenor.core.carousel.DataPagerAdapter;
import com.gardenor.core.carousel.EasyInfinitePagerStrip;
import com.gardenor.core.carousel.EasyPagerStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** One bullet per page, the current page's bullet activated, the looping pager folded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyPagerStripTest {

    static class Pages extends PagerAdapter {
        /**
         * Mutable so a test can shrink the adapter and then notify the pager.
         */
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Reports 100 × 3 = 300 pages over three data items, so a page position maps to a data item by
     * its remainder.
     */
    static class LoopingAdapter extends DataPagerAdapter<String> {
        LoopingAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager(), Arrays.asList("a", "b", "c"));
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an empty fragment; only the bullets are checked.
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 100 * getDataCount();
        }
    }

    @Test
    public void bulletsFollowPagesAndAdapterChanges() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        Pages pages = new Pages();
        pager.setAdapter(pages);
        EasyPagerStrip strip = new EasyPagerStrip(activity, Robolectric.buildAttributeSet().build());
        strip.setViewPager(pager);

        // One bullet per page, with the first page current at the start.
        assertEquals(3, strip.getChildCount());
        assertTrue(strip.getChildAt(0).isActivated());
        // The space between bullets is the right margin taken from this dimension.
        int space = activity.getResources().getDimensionPixelOffset(R.dimen.easy_carousel_bullet_space);
        assertEquals(space, ((LinearLayout.LayoutParams) strip.getChildAt(0).getLayoutParams()).rightMargin);

        // Changing the pager's page should move the activated state across.
        pager.setCurrentItem(2);
        assertFalse(strip.getChildAt(0).isActivated());
        assertTrue(strip.getChildAt(2).isActivated());

        // After shrinking to two pages, the last bullet should have no right margin, so spacing
        // sits only between bullets.
        pages.count = 2;
        pages.notifyDataSetChanged();
        assertEquals(2, strip.getChildCount());
        assertEquals(0, ((LinearLayout.LayoutParams) strip.getChildAt(1).getLayoutParams()).rightMargin);
    }

    @Test
    public void loopingPagerShowsOneBulletPerDataItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager gets an id and is placed in the activity because this adapter's pages are
        // fragments run by the activity's fragment manager.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new LoopingAdapter(activity));
        EasyInfinitePagerStrip strip = new EasyInfinitePagerStrip(activity, Robolectric.buildAttributeSet().build());
        strip.setViewPager(pager);
        // Three bullets for three data items, not one for each of the 300 pages.
        assertEquals(3, strip.getChildCount());

        // Page 7 maps to data item 7 mod 3 = 1; false jumps there without a smooth scroll.
        pager.setCurrentItem(7, false);
        assertTrue(strip.getChildAt(1).isActivated());
        assertFalse(strip.getChildAt(0).isActivated());
    }

    @Test
    public void loopingStripRefusesAPlainAdapterThenTakesADataAdapter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new Pages());
        EasyInfinitePagerStrip strip = new EasyInfinitePagerStrip(activity, Robolectric.buildAttributeSet().build());
        try {
            // The adapter here is a plain Pages, which the looping strip must reject.
            strip.setViewPager(pager);
            fail("a pager without a DataPagerAdapter must be refused");
        } catch (IllegalArgumentException expected) {
        }

        pager.setAdapter(new LoopingAdapter(activity));
        // updateAdapter reads the pager's new adapter again and builds the bullets for it.
        strip.updateAdapter();
        assertEquals(3, strip.getChildCount());
    }
}
