/*
 * Builds two coordinator screens from subclasses that only answer the base class's hooks: toolbar
 * parameters, a content fragment and a layout id of 0. HeaderActivity asks for an expanded toolbar
 * with a header view, and the test checks the collapsing layout, app bar height, scroll flags and
 * where the content fragment went; MenuActivity uses the drawer variant with a plain toolbar and
 * no fragment. Both tests inspect the built view tree through the EasyCoordinatorLayout's getters
 * and the fragment manager.
 */
package com.gardenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.gardenor.core.coordinator.activities.EasyCoordinatorActivity;
import com.gardenor.core.coordinator.activities.EasyCoordinatorDrawerActivity;
import com.gardenor.core.coordinator.params.ExpandedToolbarParams;
import com.gardenor.core.coordinator.params.ToolbarParams;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.core.navigation.views.EasyNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Coordinator screens with toolbar, collapsing header, content fragment and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyCoordinatorActivityTest {

    public static class HeaderActivity extends EasyCoordinatorActivity {
        /**
         * Created with the activity so the test can compare against the very instance the base
         * class adds.
         */
        final Fragment content = new Fragment();
        View header;
        /**
         * Set by onLayoutReady, so the test can tell the base class called that hook during setup.
         */
        boolean layoutReady;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutResId() {
            return 0;
        }

        @Override
        public ToolbarParams getToolbarParams() {
            ExpandedToolbarParams params = new ExpandedToolbarParams();
            params.title = "Home";
            // Not elevated and not fitting system windows; the test checks the coordinator
            // layout's fitsSystemWindows is false.
            params.elevated = false;
            params.fitsSystemWindows = false;
            // The header is kept as it is handed over, so the test can check it became the
            // collapsing layout's first child.
            params.headerView = header = new View(this);
            return params;
        }

        @Override
        public Fragment getContentFragment() {
            return content;
        }

        @Override
        public void onLayoutReady() {
            layoutReady = true;
        }
    }

    public static class MenuActivity extends EasyCoordinatorDrawerActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutResId() {
            return 0;
        }

        @Override
        public ToolbarParams getToolbarParams() {
            ToolbarParams params = new ToolbarParams();
            params.title = "Menu";
            return params;
        }

        @Override
        public Fragment getContentFragment() {
            // No content fragment, so the drawer test expects nothing under the content tag.
            return null;
        }
    }

    @Test
    public void expandedHeaderAndContentFragment() {
        HeaderActivity activity = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        EasyCoordinatorLayout layout = (EasyCoordinatorLayout) activity.findViewById(R.id.easy_coordinator_layout);
        CollapsingToolbarLayout collapsing = layout.getEasyCollapsingToolbarLayout();

        assertTrue(activity.layoutReady);
        assertEquals("Home", collapsing.getTitle());
        assertSame(activity.header, collapsing.getChildAt(0));
        // The app bar takes its height from easy_expanded_appbar_height, and the collapsing layout
        // scrolls and exits until collapsed.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.easy_expanded_appbar_height),
                layout.getEasyAppBarLayout().getLayoutParams().height);
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED,
                ((AppBarLayout.LayoutParams) collapsing.getLayoutParams()).getScrollFlags());
        assertFalse(layout.getFitsSystemWindows());
        // The fragment is added under EASY_CONTENT_FRAGMENT_TAG into the
        // easy_home_content_fragment container, whose id becomes the fragment's id.
        assertSame(activity.content, activity.getSupportFragmentManager().findFragmentByTag("EASY_CONTENT_FRAGMENT_TAG"));
        assertEquals(R.id.easy_home_content_fragment, activity.content.getId());
    }

    @Test
    public void drawerWrapsTheToolbarScreen() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        EasyCoordinatorLayout layout = (EasyCoordinatorLayout) activity.findViewById(R.id.easy_coordinator_layout);

        // The drawer variant wraps the screen in a DrawerLayout holding an EasyNavigationView, and
        // the plain toolbar shows the title from its parameters.
        assertTrue(activity.findViewById(R.id.easy_drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.easy_navigation_view) instanceof EasyNavigationView);
        assertEquals("Menu", layout.getEasyToolbar().getTitle());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EASY_CONTENT_FRAGMENT_TAG"));
    }
}
