/*
 * Keeps a ViewPager and an ActionBar's tabs in step. Each addTab records a TabInfo (fragment class
 * plus arguments) as the tab's tag, and the pager builds a fresh fragment from it in getItem.
 * Swiping calls onPageSelected, which selects the matching tab; tapping a tab calls onTabSelected,
 * which moves the pager if canSelectTab allows it and otherwise reselects the last page's tab.
 * mFragmentsMap tracks the fragments the pager currently holds so getFragmentAtIndex can hand them
 * out.
 */
package be.cyvarix.itkit.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides fragment view as pages of a ViewPager injected with a
 * {@link ActionBar} switchable with gesture or tabs.
 */
public class ITTabsPagerAdapter extends FragmentStatePagerAdapter implements
		ViewPager.OnPageChangeListener, ActionBar.TabListener {
	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	/**
	 * List order is both the page index and the action bar tab order, since addTab appends to both
	 * together.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Last page index selected, used to put the tab back when canSelectTab refuses a switch; it is
	 * 0 unless the four-argument constructor sets it.
	 */
	private int mSelectedIndex;
	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
		}
	}

	/**
	 * Pages currently created by the pager, keyed by position; destroyItem removes entries, so
	 * pages the pager has released give null from getFragmentAtIndex.
	 */
	private HashMap<Integer, Fragment> mFragmentsMap;

	private onItemChangedListener mListener;

	public interface onItemChangedListener {
		public void itemChanged(int index);
	}

	public void setOnItemChangedListener(onItemChangedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Default constructor
	 * 
	 * @param activity
	 *            : your activity
	 * @param pager
	 *            : your viewpager
	 * @param fm
	 *            : activity.getSupportFragmentManager();
	 */
	public ITTabsPagerAdapter(AppCompatActivity activity, ViewPager pager,
			FragmentManager fm) {
		super(fm);
		if (mFragmentsMap == null) {
			mFragmentsMap = new HashMap<Integer, Fragment>();

		}

		mContext = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		// Construction alone wires the pager: this object becomes both its adapter and its
		// page-change listener.
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Justr reimplement this method in your subclass to handle dynamic cancel
	 * of tab selection
	 * 
	 * @param tab
	 *            : index of the tab for which canceling is queried.
	 */
	public boolean canSelectTab(int tab) {
		return true;
	}

	/**
	 * Constructor using the position of the first selected index
	 * 
	 * @param activity
	 *            : your activity
	 * @param pager
	 *            : your viewpager
	 * @param fm
	 *            : activity.getSupportFragmentManager();
	 * @param selectedIndex
	 *            : initially, the index of the item which is selected
	 */
	public ITTabsPagerAdapter(AppCompatActivity activity, ViewPager pager,
			FragmentManager fm, int selectedIndex) {
		this(activity, pager, fm);

		mSelectedIndex = selectedIndex;
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		TabInfo info = new TabInfo(clss, args);
		tab.setTag(info);
		tab.setTabListener(this);
		mTabs.add(info);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	public void addTab(ActionBar.Tab tab, Fragment fragment) {
		// Only the fragment's class and arguments are kept; the given instance is never shown, and
		// a new one is built from the class when the page is needed.
		TabInfo info = new TabInfo(fragment.getClass(), fragment.getArguments());
		tab.setTag(info);
		tab.setTabListener(this);
		mTabs.add(info);
		mActionBar.addTab(tab);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {

		TabInfo info = mTabs.get(position);
		// Fragment.instantiate needs the tab's class to have a public no-argument constructor.
		Fragment fragment = Fragment.instantiate(mContext,
				info.clss.getName(), info.args);
		mFragmentsMap.put(position, fragment);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment createdFragment = (Fragment) super.instantiateItem(container,
				position);
		// When pages are restored from saved state the superclass returns an existing fragment
		// without calling getItem, so it is recorded here; fragments made by getItem are already
		// in the map.
		if (!mFragmentsMap.containsKey(position)) {
			mFragmentsMap.put(position, createdFragment);
		}
		return createdFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		super.destroyItem(container, position, object);
		System.out.println(mFragmentsMap);
		mFragmentsMap.remove(position);

	}

	public Fragment getFragmentAtIndex(int index) {
		System.out.println(mFragmentsMap);
		return mFragmentsMap.get(index);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mSelectedIndex = position;

		// setSelectedNavigationItem throws IllegalStateException when the action bar's navigation
		// mode has no selectable items; the trace is printed and the pager keeps its page.
		try {
			mActionBar.setSelectedNavigationItem(position);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// tab.getPosition is the action bar index, which equals the page index because tabs and
		// pages are added together.
		if (canSelectTab(tab.getPosition())) {
			Object tag = tab.getTag();
			// Tags are matched by identity against the TabInfo objects stored in addTab.
			for (int i = 0; i < mTabs.size(); i++) {
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
					if (mListener != null) {
						mListener.itemChanged(i);
					}
				}
			}
		} else {
			// Refused: for example, on page 1 with canSelectTab(3) false, tapping tab 3 selects
			// tab 1 again, which re-enters this method for tab 1.
			mActionBar.setSelectedNavigationItem(mSelectedIndex);
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	public void selectTab(int tabIndex) {
		try {
			mActionBar.setSelectedNavigationItem(tabIndex);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
