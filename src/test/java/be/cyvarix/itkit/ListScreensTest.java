/*
 * Robolectric tests for the library's list screens and pager fragment. Each fragment is shown in a
 * host activity, and the main looper is idled so that layout and fragment transactions settle
 * before views are read. Clicks are sent straight to the ListView. Swipes are replayed as timed
 * touch sequences through one drag helper, which also lets animation time pass.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.itkit.TestHosts.Host;
import be.cyvarix.itkit.TestHosts.TextAdapter;
import be.cyvarix.itkit.activities.ITActionBarListActivity;
import be.cyvarix.itkit.fragments.ITListFragment;
import be.cyvarix.itkit.fragments.ITLoadingListFragment;
import be.cyvarix.itkit.fragments.ITViewPagerFragment;
import be.cyvarix.itkit.fragments.SwipeRefreshListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** The list screen, the list fragments and the pager that doesn't swipe. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListScreensTest {

	public static class FruitList extends ITActionBarListActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// setTheme only affects views built after it, so the AppCompat theme is set before
			// super.onCreate.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
			super.onCreate(savedInstanceState);
			setListAdapter(new TextAdapter(this, TestHosts.list("apple", "pear")));
		}
	}

	@Test
	public void listActivityShowsOneRowPerItem() {
		FruitList activity = Robolectric.buildActivity(FruitList.class).setup().get();
		// Idling lets the list lay out, so both rows exist as children.
		shadowOf(Looper.getMainLooper()).idle();

		ListView listView = (ListView) activity.findViewById(R.id.it_mlistview);
		assertEquals(2, listView.getChildCount());
		assertEquals("pear", ((TextView) listView.getChildAt(1)).getText().toString());
	}

	/**
	 * The fragment is its own listener and keeps the last item picked; the tablet callback is not
	 * used here.
	 */
	public static class Picker extends ITListFragment implements ITListFragment.ITOnItemSelectedListener {
		Object picked;

		@Override
		public void selectedItem(Object item) {
			picked = item;
		}

		@Override
		public void selectedTabletItem(Object item) {
		}
	}

	@Test
	public void listFragmentReportsTheSelectedItemAndKeepsItsRowChecked() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Picker picker = host.show(new Picker());
		// Data and adapter both hold x and y, so a click at position 1 should report y.
		picker.setData(TestHosts.list("x", "y"));
		picker.setAdapter(new TextAdapter(host, TestHosts.list("x", "y")));
		picker.setOnItemITSelectedListener(picker);
		ListView listView = (ListView) picker.getView().findViewById(R.id.it_listView);

		listView.performItemClick(null, 1, 1);

		assertEquals("y", picker.picked);
		assertEquals(1, listView.getCheckedItemPosition());
	}

	@Test
	public void refreshingTheListFragmentShowsTheGivenRowsAndClicksPickFromThem() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Picker picker = host.show(new Picker());
		ArrayList<Object> rows = TestHosts.list("x");
		picker.setData(rows);
		picker.setAdapter(new TextAdapter(host, TestHosts.list("x")));
		picker.setOnItemITSelectedListener(picker);
		ListView listView = (ListView) picker.getView().findViewById(R.id.it_listView);

		// The list first given, grown by the caller, then a list of its own.
		rows.add("y");
		// Passing back the grown list must give two rows, and a click on the new row must report
		// y, so both what is shown and what clicks read were updated.
		picker.refreshListView(rows);
		assertEquals(2, listView.getCount());
		listView.performItemClick(null, 1, 1);
		assertEquals("y", picker.picked);

		// A fresh list then replaces everything: one row, and a click at 0 reports z.
		picker.refreshListView(TestHosts.list("z"));
		assertEquals(1, listView.getCount());
		listView.performItemClick(null, 0, 0);
		assertEquals("z", picker.picked);
	}

	public static class Pull extends SwipeRefreshListFragment {
		int refreshes;

		@Override
		public void onRefresh() {
			refreshes++;
		}
	}

	/** A finger laid on the view at (x0, y0) and dragged by (dx, dy) in ten steps. */
	private static void drag(View view, float x0, float y0, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Sends ten moves 10 ms apart, each a tenth further along: a dy of 400 moves 40, 80 and so
		// on up to 400. The up follows 10 ms after the last move.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + dx * i / 10, y0 + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
		// Lets two seconds of clock pass so animations and delayed callbacks run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pullingTheListDownAsksForARefreshOnlyWhileEnabled() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Pull pull = host.show(new Pull());
		pull.setListAdapter(new TextAdapter(host, TestHosts.list("a", "b")));
		shadowOf(Looper.getMainLooper()).idle();

		// While disabled, a 400 px pull starts no refresh.
		pull.setSwipeToRefreshEnabled(false);
		drag(pull.getSwipeRefreshLayout(), 50, 20, 0, 400);
		assertFalse(pull.isRefreshing());

		pull.setSwipeToRefreshEnabled(true);
		drag(pull.getSwipeRefreshLayout(), 50, 20, 0, 400);
		assertTrue(pull.isRefreshing());
		// Nothing is drawn here, so the spinner's animation is ended by hand; its end notifies.
		ViewGroup swipe = pull.getSwipeRefreshLayout();
		// The spinner is matched by its simple class name rather than by type, and its animation
		// end is invoked reflectively.
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
			}
		}
		// Only the enabled pull counts, giving exactly one onRefresh.
		assertEquals(1, pull.refreshes);
	}

	@Test
	public void loadingListShowsItsListOnceItHasAnAdapter() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ITLoadingListFragment loading = host.show(new ITLoadingListFragment());
		// The list's parent is the container that stays GONE until an adapter is set and then
		// becomes visible.
		View listContainer = (View) loading.getListView().getParent();
		assertEquals(View.GONE, listContainer.getVisibility());

		loading.setListAdapter(new TextAdapter(host, TestHosts.list("a")));
		assertEquals(View.VISIBLE, listContainer.getVisibility());
	}

	/**
	 * Two blank pages, made through the child fragment manager because the pager sits inside a
	 * fragment.
	 */
	public static class Pages extends ITViewPagerFragment {
		@Override
		protected FragmentPagerAdapter getAdapter() {
			return new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return new Fragment();
				}

				@Override
				public int getCount() {
					return 2;
				}
			};
		}
	}

	@Test
	public void pagerFragmentDoesNotTurnPagesOnASwipe() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Pages pages = host.show(new Pages());
		shadowOf(Looper.getMainLooper()).idle();
		View pager = pages.getViewPager();
		// Read after the idle, once layout has given the pager its width.
		float width = pager.getWidth();

		// Starts 10 px in from the right edge and moves left by the width minus 20, ending 10 px
		// from the left edge: on a 320 px pager, from 310 to 10. Paging is expected to be blocked
		// by default, so page 0 stays.
		drag(pager, width - 10, 50, -(width - 20), 0);
		assertEquals(0, pages.getViewPager().getCurrentItem());

		// The same swipe does turn the page of a pager that is not blocked.
		pages.getViewPager().setPagingBlocked(false);
		drag(pager, width - 10, 50, -(width - 20), 0);
		assertEquals(1, pages.getViewPager().getCurrentItem());

		pages.getViewPager().setCurrentItem(0);
		assertEquals(0, pages.getViewPager().getCurrentItem());
	}
}
