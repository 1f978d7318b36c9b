/*
 * Tests the master-details container in two forms: as a fragment hosted by Host, and as an
 * action-bar activity. In both, the left pane is an ITListFragment and the right pane is a
 * Details. A row click goes through the list's ITOnItemSelectedListener into the right pane. Each
 * test clicks two rows and expects the same Details instance to stay in place while only its shown
 * value changes. The fragment test also removes the right pane at the end.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import be.cyvarix.itkit.TestHosts.Details;
import be.cyvarix.itkit.TestHosts.Host;
import be.cyvarix.itkit.TestHosts.TextAdapter;
import be.cyvarix.itkit.activities.ITMasterDetailsActionBarActivity;
import be.cyvarix.itkit.fragments.ITListFragment;
import be.cyvarix.itkit.fragments.ITMasterDetailsContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterDetailsTest {

	/**
	 * Both listener callbacks go to displayDetails, so the test passes whichever of the two the
	 * list fires.
	 */
	public static class Master extends ITMasterDetailsContainerFragment implements ITListFragment.ITOnItemSelectedListener {
		@Override
		public Fragment setLeftFragment() {
			return new ITListFragment();
		}

		@Override
		public Fragment setRightFragment() {
			return new Details();
		}

		@Override
		public void selectedItem(Object item) {
			displayDetails(item);
		}

		@Override
		public void selectedTabletItem(Object item) {
			displayDetails(item);
		}
	}

	@Test
	public void containerShowsTheListAndRefreshesTheDetailsWithTheChosenItem() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// show commits with commitNow, so the container's child panes and views exist before the
		// list is looked up.
		Master master = host.show(new Master());

		ITListFragment list = (ITListFragment) master.getLeftFragment();
		list.setData(TestHosts.list("first", "second"));
		list.setAdapter(new TextAdapter(host, TestHosts.list("first", "second")));
		list.setOnItemITSelectedListener(master);
		ListView listView = (ListView) list.getView().findViewById(R.id.it_listView);

		// Position 1 is "second". The clicked view is null because the test only needs the
		// position and id.
		listView.performItemClick(null, 1, 1);
		Details details = (Details) master.getRightFragment();
		assertEquals("second", details.shown);

		listView.performItemClick(null, 0, 0);
		// assertSame shows the pane is refreshed in place, not replaced by a new fragment.
		assertSame(details, master.getRightFragment());
		assertEquals("first", details.shown);

		master.removeRightFragment();
		// Flushes the removal so that hasRightFragment sees its result.
		master.getChildFragmentManager().executePendingTransactions();
		assertFalse(master.hasRightFragment());
	}

	/**
	 * selectedItem does nothing here, so a click has a visible effect only when it reaches
	 * selectedTabletItem. The large-land qualifiers on the test below are expected to route it
	 * there.
	 */
	public static class MasterActivity extends ITMasterDetailsActionBarActivity implements ITListFragment.ITOnItemSelectedListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The AppCompat theme is set before super.onCreate, so the action-bar activity is
			// created with it.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
			super.onCreate(savedInstanceState);
		}

		@Override
		public Fragment setLeftFragment() {
			return new ITListFragment();
		}

		@Override
		public void selectedItem(Object item) {
		}

		@Override
		public void selectedTabletItem(Object item) {
			replaceRightFragment(new Details(), item);
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletActivityGetsTheSelectionAndRefreshesItsDetailsPaneInPlace() {
		MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();

		ITListFragment list = (ITListFragment) activity.getLeftFragment();
		list.setData(TestHosts.list("a", "b"));
		list.setAdapter(new TextAdapter(activity, TestHosts.list("a", "b")));
		ListView listView = (ListView) list.getView().findViewById(R.id.it_listView);

		listView.performItemClick(null, 0, 0);
		assertTrue(activity.hasRightFragment());
		Details details = (Details) activity.getRightFragment();
		assertEquals("a", details.shown);

		// Each click builds a new Details, yet the test expects the first one to stay and show
		// "b". That means replaceRightFragment must refresh an existing pane rather than swap it.
		listView.performItemClick(null, 1, 1);
		assertSame(details, activity.getRightFragment());
		assertEquals("b", details.shown);
	}
}
