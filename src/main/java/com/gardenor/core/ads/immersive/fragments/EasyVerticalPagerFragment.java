package com.gardenor.core.ads.immersive.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveFragmentCreator;
import com.gardenor.core.ads.immersive.widgets.EasyVerticalViewPager;

/**
 * One panel of an immersive ad: a vertical pager with the parent page (0) on top and the child
 * page (1) under it, both made by the helper class. The pages move it with the "goToChild" and
 * "goToParent" local broadcasts carrying their panel position.
 */
public class EasyVerticalPagerFragment extends Fragment {

    private static final String AD_ID = "adId";
    private static final String SKIN = "skin";
    private static final String PANEL = "panel";
    private static final String HELPER_CLASS = "helperClass";

    private EasyVerticalViewPager mViewPager;
    private Panel mPanel;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every panel gets the broadcast; only the one at the sent position moves.
            if (mViewPager != null && intent.getIntExtra("position", -1) == mPanel.getPosition()) {
                mViewPager.setCurrentItem("goToChild".equals(intent.getAction()) ? 1 : 0, true);
            }
        }
    };

    public static Fragment newInstance(int adId, Skin skin, Panel panel, String helperClassName) {
        Bundle args = new Bundle();
        args.putInt(AD_ID, adId);
        args.putParcelable(SKIN, skin);
        args.putParcelable(PANEL, panel);
        args.putString(HELPER_CLASS, helperClassName);
        EasyVerticalPagerFragment fragment = new EasyVerticalPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPanel = getArguments().getParcelable(PANEL);
        IntentFilter filter = new IntentFilter("goToChild");
        filter.addAction("goToParent");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = new EasyVerticalViewPager(getContext());
        mViewPager.setId(R.id.easy_vertical_pager);
        mViewPager.setAdapter(new Adapter(getChildFragmentManager(), createHelper()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The child page locks the horizontal pager until the parent page is back.
                ((EasyImmersiveActivity) getActivity()).onVerticalIndexChanged(position == 1);
                onHorizontalIndexChanged();
            }
        });
        return mViewPager;
    }

    private EasyImmersiveFragmentCreator createHelper() {
        String helperClassName = getArguments().getString(HELPER_CLASS);
        try {
            return (EasyImmersiveFragmentCreator) Class.forName(helperClassName).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to create the helper " + helperClassName, e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Tells the pages of this panel the current horizontal and vertical positions.
     */
    public void onHorizontalIndexChanged() {
        if (mViewPager != null && getActivity() instanceof EasyImmersiveActivity) {
            int horizontalPos = ((EasyImmersiveActivity) getActivity()).getCurrentHorizontalPosition();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof EasyImmersivePageFragment) {
                    ((EasyImmersivePageFragment) fragment).onIndexChanged(horizontalPos, mViewPager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Stops or allows the vertical paging, e.g. while a child page is scrolled.
     */
    public void setPagingLocked(boolean locked) {
        if (mViewPager != null) {
            mViewPager.setPagingBlocked(locked);
        }
    }

    /**
     * @return the current page of this panel's own pager: 0 for the parent page, 1 for the child.
     */
    public int getCurrentHorizontalPosition() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    private class Adapter extends FragmentStatePagerAdapter {

        private final EasyImmersiveFragmentCreator mHelper;

        Adapter(FragmentManager fragmentManager, EasyImmersiveFragmentCreator helper) {
            super(fragmentManager);
            mHelper = helper;
        }

        @Override
        public Fragment getItem(int position) {
            Skin skin = getArguments().getParcelable(SKIN);
            int adId = getArguments().getInt(AD_ID);
            return position == 0 ? mHelper.createParentFragment(adId, skin, mPanel)
                    : mHelper.createChildFragment(adId, skin, mPanel);
        }

        @Override
        public int getCount() {
            // A panel without a bottom asset has only its parent page.
            return mPanel.getBottomAsset() == null ? 1 : 2;
        }
    }
}
