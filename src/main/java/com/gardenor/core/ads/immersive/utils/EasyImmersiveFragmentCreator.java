package com.gardenor.core.ads.immersive.utils;

import android.support.v4.app.Fragment;

import com.gardenor.core.ads.immersive.fragments.EasyImmersiveVideoFragment;
import com.gardenor.core.ads.immersive.fragments.EasyImmersiveVideoLoopFragment;
import com.gardenor.core.ads.immersive.fragments.EasyImmersiveWebViewFragment;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;

/**
 * Makes the two pages of a panel: the parent page on top and the child page under it.
 * The immersive activity creates it from its class name, so a subclass given by the app must be
 * public, not anonymous nor local, and keep a public constructor without arguments.
 */
public class EasyImmersiveFragmentCreator {

    /**
     * @return the parent page of the panel: its looping video and its call to action.
     */
    public Fragment createParentFragment(int adId, Skin skin, Panel panel) {
        return EasyImmersiveVideoLoopFragment.newInstance(adId, skin, panel);
    }

    /**
     * @return the child page of the panel: a video player for a "video" bottom asset, a web view
     * otherwise.
     */
    public Fragment createChildFragment(int adId, Skin skin, Panel panel) {
        Panel.BottomAsset asset = panel.getBottomAsset();
        if (Panel.BottomAsset.VIDEO.equals(asset.getType())) {
            return EasyImmersiveVideoFragment.newInstance(adId, panel.getPosition(), asset.getUrl());
        }
        return EasyImmersiveWebViewFragment.newInstance(adId, skin, panel.getPosition(), asset.getUrl());
    }
}
