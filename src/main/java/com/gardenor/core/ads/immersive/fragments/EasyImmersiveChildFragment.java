/*
 * Base for pages shown at vertical position 1 inside an EasyVerticalPagerFragment. It adds the ad
 * skin to the arguments, styles a toolbar whose navigation button closes the page, and sends a
 * local "goToParent" broadcast carrying this page's position. It also locks the parent pager's
 * paging whenever the content is scrolled away from the top.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.model.Skin;

public abstract class EasyImmersiveChildFragment extends EasyImmersivePageFragment {

    protected static final String SKIN = "skin";

    protected Toolbar mToolbar;
    protected Skin mSkin;

    /**
     * Arguments that onCreate expects: the base ad id and position, plus the skin.
     */
    protected static Bundle getBundle(int adId, Skin skin, int position) {
        Bundle bundle = getBundle(adId, position);
        bundle.putParcelable(SKIN, skin);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from getBundle, or mSkin is null and styleToolbar fails.
        mSkin = getArguments().getParcelable(SKIN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mToolbar = view.findViewById(R.id.easy_toolbar);
        if (mToolbar != null) {
            styleToolbar();
            mToolbar.setNavigationContentDescription(R.string.easy_close);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // Last, as it may show the page, whose controls use the toolbar.
        super.onViewCreated(view, savedInstanceState);
    }

    protected void styleToolbar() {
        mToolbar.setBackgroundColor(mSkin.getBackgroundColor());
        // The icon contrasts with the skin: a "black" colour (any case) gets the white icon, and
        // any other value, including null, gets the black one.
        mToolbar.setNavigationIcon("black".equalsIgnoreCase(mSkin.getColor()) ?
                R.drawable.ic_close_white_24dp : R.drawable.ic_close_black_24dp);
    }

    @Override
    protected boolean isChild() {
        return true;
    }

    /**
     * Any scroll below the top (scrollY > 0) locks the parent pager, and returning to 0 unlocks
     * it; this only applies when the parent is an EasyVerticalPagerFragment.
     */
    protected void onVerticalScrollChanged(int scrollY) {
        Fragment parent = getParentFragment();
        if (parent instanceof EasyVerticalPagerFragment) {
            ((EasyVerticalPagerFragment) parent).setPagingLocked(scrollY > 0);
        }
    }

    protected void close() {
        // A local broadcast, so only receivers in this process registered for "goToParent" get it.
        Intent intent = new Intent("goToParent");
        intent.putExtra("position", mPosition);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
