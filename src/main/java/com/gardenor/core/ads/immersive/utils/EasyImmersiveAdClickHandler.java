/*
 * Routes ad click URLs to the immersive ad screen. handlesClickUrl asks the shared
 * EasyImmersiveManager whether the URL names an ad that can open with the given helper class. open
 * starts the activity intent that the manager builds for the same URL.
 */
package com.gardenor.core.ads.immersive.utils;

import android.content.Context;

import com.gardenor.core.ads.base.ClickHandler;

import java.lang.ref.WeakReference;

/**
 * The {@link ClickHandler} responsible for opening immersive ads.
 */
public class EasyImmersiveAdClickHandler implements ClickHandler{

    private WeakReference<Context> mContext;
    private Class<? extends EasyImmersiveFragmentCreator> mHelperClass;

    /**
     * Instantiate a new EasyImmersiveAdClickHandler.
     *
     * @param context     The context.
     * @param helperClass The helper class to create fragments.
     */
    public EasyImmersiveAdClickHandler(Context context, Class<? extends EasyImmersiveFragmentCreator> helperClass){
        // The context is held weakly. If null was passed, or the context has since been collected,
        // the handler claims no URLs and open does nothing.
        mContext = context == null ? null : new WeakReference<>(context);
        mHelperClass = helperClass;
    }

    @Override
    public boolean handlesClickUrl(String url){
        return mContext != null && mContext.get() != null
                && EasyImmersiveManager.get(mContext.get()).canOpenImmersiveAd(url, mHelperClass);
    }

    @Override
    public void open(String clickUrl){
        if (mContext != null && mContext.get() != null){
            mContext.get().startActivity(
                    EasyImmersiveManager.get(mContext.get()).getImmersiveIntent(mContext.get(), clickUrl, mHelperClass));
        }
    }
}
