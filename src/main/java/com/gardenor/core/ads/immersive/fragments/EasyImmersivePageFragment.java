/*
 * Base for immersive ad pages. It reads the ad id and horizontal position from its arguments and
 * tracks whether the page is the one on screen. A page counts as visible when the horizontal
 * position matches and the vertical position is 1 for child pages or 0 for parent pages. This is
 * checked when the view is created and on each onIndexChanged. Each switch to visible sends a
 * screen analytics tag.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;

public abstract class EasyImmersivePageFragment extends Fragment {

    private static final String VISIBLE = "visible";
    private static final String POSITION = "position";

    protected int mAdId;
    protected int mPosition;
    /**
     * Saved and restored so a recreated fragment that was already visible does not report its
     * screen again.
     */
    protected boolean mVisible;

    protected static Bundle getBundle(int adId, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("adId", adId);
        bundle.putInt(POSITION, position);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdId = getArguments().getInt("adId");
        mPosition = getArguments().getInt(POSITION);

        if (savedInstanceState != null) {
            mVisible = savedInstanceState.getBoolean(VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(VISIBLE, mVisible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes the host is EasyImmersiveActivity and the parent fragment is
        // EasyVerticalPagerFragment; any other host throws ClassCastException.
        int horizontalPos = ((EasyImmersiveActivity) getActivity()).getCurrentHorizontalPosition();
        int verticalPos = ((EasyVerticalPagerFragment) getParentFragment()).getCurrentHorizontalPosition();
        // For example, a child at mPosition 2 is visible only at horizontal 2 and vertical 1.
        setVisibility(horizontalPos == mPosition && verticalPos == (isChild() ? 1 : 0));
    }

    public void onIndexChanged(int horizontalPos, int verticalPos) {
        setVisibility(horizontalPos == mPosition && verticalPos == (isChild() ? 1 : 0));
    }

    /**
     * Calls onVisible only on an actual change, so repeated index updates send no duplicate tags.
     */
    private synchronized void setVisibility(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            onVisible(visible);
        }
    }

    protected void onVisible(boolean visible) {
        if (visible) {

            EasyImmersiveManager manager = EasyImmersiveManager.get(getContext());
            // Labels are 1-based, so a child at position 0 is tagged "child_1".
            String label = (isChild() ? "child_" : "parent_") + (mPosition + 1);

            SparseArray customDimens = isChild() ? manager.getChildCustomDims(mAdId, mPosition) :
                    manager.getCustomDimens(mAdId);

            manager.ga().newScreenTag(label).addCustomDimens(customDimens).send();
        }
    }

    protected abstract boolean isChild();
}
