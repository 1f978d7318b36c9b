/*
 * Pager adapter that supplies four tabs, each with its own icon selector, and keeps a map from
 * position to the fragment currently attached, so callers can reach a live page. instantiateItem
 * fills the map and destroyItem empties it, so it holds only pages the pager has built.
 */
package be.cyvarix.squeezie.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.fragments.ChannelMasterFragment;
import be.cyvarix.squeezie.fragments.MemeFragment;
import be.cyvarix.squeezie.fragments.SocialFragment;

import com.astuetz.PagerSlidingTabStrip;

public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;

		switch (i) {
			// Positions 0 and 1 both use ChannelMasterFragment and differ only by the index passed
			// to newInstance.
			case 0:
				fragment = ChannelMasterFragment.newInstance(0);
				break;
			case 1:
				fragment = ChannelMasterFragment.newInstance(1);
				break;
			case 2:
				fragment = MemeFragment.newInstance();
				break;
			case 3:
				fragment = new SocialFragment();
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageIconResId; any position outside them yields a
		// null fragment and icon 0.
		return 4;
	}

	@Override
	public int getPageIconResId(int position) {
		int ressource = 0;

		switch (position) {
			case 0:
				ressource = R.drawable.selector_tab_squeezie;
				break;
			case 1:
				ressource = R.drawable.selector_tab_gaming;
				break;
			case 2:
				ressource = R.drawable.selector_tab_memes;
				break;
			case 3:
				ressource = R.drawable.selector_tab_social_networks;
				break;
			default:
				break;
		}

		return ressource;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment the FragmentManager already holds instead of
		// calling getItem, so the map stores the instance it returns.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mFragments.remove(position);
	}

	/**
	 * The fragment the pager currently holds at index, or null when that page is not built.
	 */
	public Fragment getFragmentAtIndex(int index) {
		return mFragments.get(index);
	}
}
