/*
 * Loads Smart banners into this container's children in sequence, pairing params[i] with child i.
 * A pair is rendered through SmartBannerAdapter only when the child is a SASBannerView and the
 * param is an EasySmartArgs; any other pair is skipped. The next index starts only after the
 * adapter reports onFinished for the current one. When a different banner loads, the previously
 * loaded one is reset through the adapter, so at most one loaded banner is kept. Configuration
 * changes are forwarded to every banner child.
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.smart.adapters.SmartBannerAdapter;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.views.EasyBannerContainer;

public class EasySmartBannerContainer extends EasyBannerContainer {

    private static final String TAG = "SmartBannerContainer";
    private SmartBannerAdapter mAdapter;
    /**
     * The banner that last reported onLoaded; it is reset when a different view loads.
     */
    private SASBannerView mLastLoadedView;

    public EasySmartBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public EasySmartBannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    private void initAdapter(Context context) {
        mAdapter = new SmartBannerAdapter(context);
    }

    @Override
    public void loadAd(AdEventListener listener, Object... params) {
        loadBannerAt(0, listener, params);
    }

    private void loadBannerAt(final int at, final AdEventListener listener, final Object... params) {
        final View view;
        // Stops at the smaller of the child count and the params length. For example, 3 children
        // and 2 params load indices 0 and 1, then call onFinished at index 2. Null params finish
        // at once.
        if (at < getChildCount() && params != null && at < params.length) {
            view = getChildAt(at);
        } else {
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        final Object param = params[at];
        // A null param, a non-banner child or a param of another type skips straight to the next
        // index.
        if (param != null && SASBannerView.class.isInstance(view) && EasySmartArgs.class.isInstance(param)) {
            mAdapter.render((SASBannerView) view, (EasySmartArgs) param, new AdEventListener() {
                @Override
                public void onLoaded(View view) {
                    // Resetting the previous banner only when a different view loads keeps a
                    // reload of the same view from resetting itself.
                    if (mLastLoadedView != null && mLastLoadedView != view) {
                        mAdapter.reset(mLastLoadedView);
                    }
                    mLastLoadedView = (SASBannerView) view;
                    if (listener != null) {
                        listener.onLoaded(view);
                    }
                }

                @Override
                public void onError(View view, Throwable e) {
                    Log.w(TAG, e);
                    if (listener != null) {
                        listener.onError(view, e);
                    }
                }

                @Override
                public void onFinished() {
                    // The chain advances only here, so if the adapter never reports onFinished,
                    // the later children are never loaded.
                    loadBannerAt(at + 1, listener, params);
                }

                @Override
                public boolean shouldHandleUrl(String url) {
                    // With no outer listener this returns false, so URLs are not claimed.
                    return listener != null && listener.shouldHandleUrl(url);
                }

                @Override
                public void onFailed(View view, String url) {
                    if (listener != null) {
                        listener.onFailed(view, url);
                    }
                }

                @Override
                public void onOpened(View view) {
                    if (listener != null) {
                        listener.onOpened(view);
                    }
                }
            });
        } else {
            loadBannerAt(at + 1, listener, params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Every SASBannerView child gets the new configuration, whether or not it has loaded an
        // ad.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof SASBannerView) {
                mAdapter.onConfigurationChanged((SASBannerView) view, newConfig);
            }
        }
    }
}
