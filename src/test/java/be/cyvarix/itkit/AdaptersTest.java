/*
 * Robolectric tests that drive the library's adapters as a list or pager would. Views are
 * requested by position, sometimes with an earlier view passed back for reuse, and the tests then
 * check the bound text, counts and items. The universal, header and cursor adapters run against a
 * bare FrameLayout parent. The expandable adapter is checked both when it groups a flat list
 * itself and when it takes fixed sections. The tabs pager adapter runs in a host activity whose
 * action bar tabs must follow the pager and the reverse.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.cyvarix.itkit.TestHosts.Host;
import be.cyvarix.itkit.TestHosts.TextAdapter;
import be.cyvarix.itkit.adapters.ITTabsPagerAdapter;
import be.cyvarix.itkit.adapters.ITUniversalAdapter;
import be.cyvarix.itkit.adapters.ITUniversalCursorAdapter;
import be.cyvarix.itkit.adapters.ITUniversalExpandableListAdapter;
import be.cyvarix.itkit.adapters.ITUniversalHeaderAdapter;
import be.cyvarix.itkit.adapters.Section;
import be.cyvarix.itkit.tools.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdaptersTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(app);

	@Test
	public void universalAdapterBindsEachRowAndRefreshesItsItems() {
		TextAdapter adapter = new TextAdapter(app, TestHosts.list("a", "b"));
		// Row 0 is built fresh and then handed back as the convertView for row 1, so the adapter
		// is expected to rebind it rather than create a second view, and created stays at 1.
		View row = adapter.getView(0, null, parent);
		assertEquals("b", ((TextView) adapter.getView(1, row, parent)).getText().toString());
		assertEquals(1, adapter.created);

		adapter.refresh(TestHosts.list("c"));
		assertEquals(1, adapter.getCount());
		assertEquals("c", adapter.getItem(0));
	}

	@Test
	public void universalAdapterRefreshKeepsTheGivenRowsWhetherBuiltOnAnArrayOrOnThatList() {
		// Although it is built on a plain array, the adapter must still take the list given to
		// refresh as its new rows.
		ITUniversalAdapter fromArray = new ITUniversalAdapter(app, android.R.layout.simple_list_item_1, new Object[] {"a", "b"});
		fromArray.refresh(TestHosts.list("c"));
		assertEquals(1, fromArray.getCount());
		assertEquals("c", fromArray.getItem(0));

		// The caller grows the very list the adapter was built on, then hands it back.
		ArrayList<Object> rows = TestHosts.list("a");
		TextAdapter onList = new TextAdapter(app, rows);
		rows.add("b");
		// Here refresh gets the same list object the adapter already holds, now grown to two. The
		// expected count is exactly 2: the old row plus the new one.
		onList.refresh(rows);
		assertEquals(2, onList.getCount());
		assertEquals("b", onList.getItem(1));
	}

	@Test
	public void headerAdapterInflatesTheFirstRowFromTheHeaderLayout() {
		final ArrayList<String> created = new ArrayList<String>();
		// The first layout is for ordinary rows and the second for the header. The expected
		// classes show position 0 built from simple_list_item_2, whose root is a TwoLineListItem,
		// and position 1 built from simple_list_item_1, a bare TextView.
		ITUniversalHeaderAdapter adapter = new ITUniversalHeaderAdapter(app, android.R.layout.simple_list_item_1,
				android.R.layout.simple_list_item_2, TestHosts.list("head", "row")) {
			@Override
			public void onViewCreated(int position, ViewHolder holder, View listItemView) {
				// Both layouts hold an android.R.id.text1 view, so one lookup serves header and
				// row alike. In the one-line layout that view is the root itself, which is why the
				// row is cast straight to TextView.
				holder.recupView(listItemView, android.R.id.text1);
				created.add(listItemView.getClass().getSimpleName());
			}

			@Override
			public void onViewLoaded(Object object, int position, ViewHolder holder, View listItemView) {
				((TextView) holder.getView(0)).setText((String) object);
			}
		};

		View header = adapter.getView(0, null, parent);
		View row = adapter.getView(1, null, parent);

		assertEquals("[TwoLineListItem, TextView]", created.toString());
		assertEquals("head", ((TextView) header.findViewById(android.R.id.text1)).getText().toString());
		// Distinct view types keep a list from recycling the header's view for an ordinary row.
		assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
		assertEquals("row", ((TextView) row).getText().toString());
	}

	@Test
	public void cursorAdapterBindsTheRowsOfItsCursor() {
		// CursorAdapter needs an _id column, and name sits at index 1, the column the binding
		// reads.
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
		cursor.addRow(new Object[] {1, "first"});
		cursor.addRow(new Object[] {2, "second"});
		ITUniversalCursorAdapter adapter = new ITUniversalCursorAdapter(app, cursor, false, android.R.layout.simple_list_item_1) {
			@Override
			public void onNewViewCreated(ViewHolder holder, View retView, Cursor c) {
				holder.recupView(retView, android.R.id.text1);
			}

			// The cursor is expected to stand on the requested row when this runs, so position 1
			// binds "second".
			@Override
			public void onViewLoaded(Cursor c, ViewHolder holder) {
				((TextView) holder.getView(0)).setText(c.getString(1));
			}
		};

		assertEquals(2, adapter.getCount());
		assertEquals("second", ((TextView) adapter.getView(1, null, parent)).getText().toString());
	}

	/**
	 * The name field is private and has no getter, so the expandable adapter reaches it only
	 * through the field name string passed to its constructor.
	 */
	static class Person {
		private String name;

		Person(String name) {
			this.name = name;
		}
	}

	/**
	 * Builds the same adapter either from a flat list grouped alphabetically on the named field or
	 * from ready-made sections. Child rows are left unbound because these tests read children only
	 * through getChild.
	 */
	static class Groups extends ITUniversalExpandableListAdapter {
		Groups(Context context, ArrayList<?> people) {
			super(context, ITUniversalExpandableType.ITUniversalExpandableTypeAlphabetical,
					android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1, people, "name");
		}

		Groups(Context context, Section... sections) {
			super(context, android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1,
					new ArrayList<Section>(java.util.Arrays.asList(sections)));
		}

		@Override
		public void onGroupViewCreated(ViewHolder holder, Section section, int groupPosition, boolean isExpanded, View view) {
			holder.setView(view, "title");
		}

		@Override
		public void onGroupViewLoaded(ViewHolder holder, Section section, int groupPosition, boolean isExpanded, View view) {
			((TextView) holder.getView("title")).setText(section.getName());
		}

		@Override
		public void onChildViewCreated(ViewHolder holder, Object object, int groupPosition, int childPosition, boolean isLastChild, View view) {
		}

		@Override
		public void onChildViewLoaded(ViewHolder holder, Object object, int groupPosition, int childPosition, boolean isLastChild, View view) {
		}
	}

	@Test
	public void expandableAdapterGroupsItemsByFirstLetterOrByTheGivenSections() {
		Person bob = new Person("Bob");
		Person alice = new Person("alice");
		Person bea = new Person("Bea");
		// Trace: the first letters B, a and B give two groups. Group 0 is B, holding Bob then Bea
		// in list order rather than sorted. Group 1 holds alice, so lowercase a is expected after
		// uppercase B, as in character code order (66 before 97) rather than a case-blind one.
		ArrayList<Object> people = TestHosts.list(bob, alice, bea);
		Groups groups = new Groups(app, people);

		assertEquals(2, groups.getGroupCount());
		assertEquals("B", ((TextView) groups.getGroupView(0, false, null, parent)).getText().toString());
		assertEquals(2, groups.getChildrenCount(0));
		assertSame(bea, groups.getChild(0, 1));
		assertSame(alice, groups.getChild(1, 0));

		// The adapter is expected to keep the list it was built on: growing that list and calling
		// refresh regroups it, and Carl adds a third group, C.
		people.add(new Person("Carl"));
		groups.refresh();
		assertEquals(3, groups.getGroupCount());

		Section given = new Section("Friends");
		given.getItems().add(bob);
		Groups fixed = new Groups(app, given);
		assertEquals("Friends", ((TextView) fixed.getGroupView(0, false, null, parent)).getText().toString());
		assertSame(bob, fixed.getChild(0, 0));
	}

	@Test
	public void expandableAdapterBuiltFromSectionsKeepsThemOnRefresh() {
		Section given = new Section("Friends");
		given.getItems().add(new Person("Bob"));
		Groups fixed = new Groups(app, given);

		// Refreshing an adapter built from sections must not regroup anything; the very same
		// Section object is still group 0.
		fixed.refresh();

		assertEquals(1, fixed.getGroupCount());
		assertSame(given, fixed.getGroup(0));
	}

	@Test
	public void expandableAdapterAnswersNullPastTheLastGroupOrChild() {
		// One person makes one group with one child, so group 1 and child 1 both lie past the end.
		// They answer null, and the child count of a missing group is -1 rather than 0.
		Groups groups = new Groups(app, TestHosts.list(new Person("Bob")));
		assertNull(groups.getGroup(1));
		assertNull(groups.getChild(0, 1));
		assertEquals(-1, groups.getChildrenCount(1));
	}

	/**
	 * Public and static with the implicit no-argument constructor, because the fragment manager
	 * creates it by reflection.
	 */
	public static class Page extends Fragment {
	}

	@Test
	public void tabsPagerAdapterKeepsTabsAndPagesInStep() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ActionBar actionBar = host.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ViewPager pager = new ViewPager(host);
		// A pager hosting fragments needs a real id, since the fragments are added to a container
		// looked up by that id.
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		// A one-element array lets the anonymous listener write a result out; -1 means it was
		// never called.
		final int[] changed = {-1};
		ITTabsPagerAdapter adapter = new ITTabsPagerAdapter(host, pager, host.getSupportFragmentManager()) {
			@Override
			public boolean canSelectTab(int tab) {
				return tab != 2;
			}
		};
		adapter.setOnItemChangedListener(new ITTabsPagerAdapter.onItemChangedListener() {
			@Override
			public void itemChanged(int index) {
				changed[0] = index;
			}
		});
		for (String title : new String[] {"A", "B", "C"}) {
			adapter.addTab(actionBar.newTab().setText(title), Page.class, null);
		}
		shadowOf(Looper.getMainLooper()).idle();

		adapter.selectTab(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, changed[0]);

		pager.setCurrentItem(0);
		assertEquals(0, actionBar.getSelectedNavigationIndex());

		// canSelectTab refuses tab 2, so neither the pager nor the tab leaves 0.
		adapter.selectTab(2);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, actionBar.getSelectedNavigationIndex());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.getFragmentAtIndex(0) instanceof Page);
	}
}
