package be.cyvarix.itkit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.itkit.R;
import com.gardenor.util.view.BlockableViewPager;

/**
 * Fragment contenant un viewpager prêt à l'emploi (BlockableViewPager, bloqué par le layout).
 * Surcharger {@code getAdapter()} pour fournir l'adapter du pager.
 */

public class ITViewPagerFragment extends Fragment {

    protected BlockableViewPager mViewPager;
    protected FragmentPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.it_fragment_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain R.id.viewPager as a BlockableViewPager.
        mViewPager = (BlockableViewPager) view.findViewById(R.id.viewPager);

        // getAdapter runs on every view creation, so an override that builds a new adapter yields
        // a fresh one each time. A null result leaves the pager without an adapter.
        mAdapter = getAdapter();
        if (mAdapter != null)
            mViewPager.setAdapter(mAdapter);

    }


    /**
     * Null until onViewCreated has run.
     */
    public BlockableViewPager getViewPager() {
        return mViewPager;
    }

    public FragmentPagerAdapter getPagerAdapter() {
        return mAdapter;
    }

    /**
     * Override to supply the pager adapter; the default null leaves the pager empty.
     */
    protected FragmentPagerAdapter getAdapter() {
        //A surcharger pour fournir l'adapter du pager
        return null;
    }
}
