/*
 * Banner container that pairs each child view with the first renderer in an ordered set that
 * recognises it, then loads ads child by child in layout order. loadAd assigns each request
 * parameter to a view whose renderer accepts it. loadAdAt renders one child at a time and moves to
 * the next only when a render finishes without that child having loaded. The child that loaded
 * last becomes currentView. A later load resets it, so only one ad stays shown, and opens and URL
 * handling are passed on only for that child.
 */
package com.gardenor.core.ads.mediation.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gardenor.core.R;
import com.gardenor.core.ads.admob.view.AdMobRenderer;
import com.gardenor.core.ads.appnexus.view.AppNexusRenderer;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.base.BaseAdRenderer;
import com.gardenor.core.ads.smart.adapters.SmartBannerAdapter;
import com.gardenor.core.ads.views.EasyBannerContainer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mediation banner container.
 * <p/>
 * This will let you add banners from various providers,
 * and try them one by one until one is eventually filled.
 */
public class EasyMediationBannerContainer extends EasyBannerContainer {

    private static final String TAG = "MediationBanner";

    /**
     * Insertion order is the order in which renderers are tested against a child, and the first
     * match wins.
     */
    protected Set<BaseAdRenderer> adapters = new LinkedHashSet<>();
    /**
     * Children that no renderer recognises have no entry and are skipped when loading.
     */
    protected Map<View, BaseAdRenderer> adapterByView = new ArrayMap<>();

    /**
     * Set only in onLoaded; it decides when the loading chain stops and which child's events reach
     * the caller.
     */
    protected View currentView;

    public EasyMediationBannerContainer(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public EasyMediationBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public EasyMediationBannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Every renderer defaults to on, including when there are no attributes or the view is in
        // edit mode.
        boolean handlesSmart = true;
        boolean handlesAdMob = true;
        boolean handlesAppNexus = true;

        if (attrs != null && !isInEditMode()) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.EasyMediationBannerContainer);
            handlesSmart = styledAttrs.getBoolean(R.styleable.EasyMediationBannerContainer_handlesSmart, true);
            handlesAdMob = styledAttrs.getBoolean(R.styleable.EasyMediationBannerContainer_handlesAdMob, true);
            handlesAppNexus = styledAttrs.getBoolean(R.styleable.EasyMediationBannerContainer_handlesAppNexus, true);
            styledAttrs.recycle();
        }

        // register my adapters & resolvers in the same order as I want them to be tried.
        adapters = new LinkedHashSet<>(3);
        if (handlesSmart) {
            adapters.add(new SmartBannerAdapter(context));
        }
        if (handlesAdMob) {
            // AdMob uses a shared instance, while the other two renderers get new ones per
            // container.
            adapters.add(AdMobRenderer.instance);
        }
        if (handlesAppNexus) {
            adapters.add(new AppNexusRenderer());
        }
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        // Only the first matching renderer is recorded; a child matching none stays unmapped until
        // setAvailableAdapters runs.
        for (BaseAdRenderer adapter : adapters) {
            if (adapter.isViewOfType(child)) {
                adapterByView.put(child, adapter);
                break;
            }
        }
    }

    @Override
    public void onViewRemoved(final View child) {
        super.onViewRemoved(child);
        adapterByView.remove(child);
    }

    /**
     * Handled adapters should be consistent with the children view.
     *
     * @param adapters set of intended adapters
     */
    public void setAvailableAdapters(final Collection<? extends BaseAdRenderer> adapters) {
        // The map is rebuilt from scratch because existing children may be matched to renderers no
        // longer in the set.
        this.adapters = new LinkedHashSet<>(adapters);
        adapterByView = new ArrayMap<>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This walks the argument collection, so its order, not the stored set's order, picks
            // the match.
            for (BaseAdRenderer adapter : adapters) {
                if (adapter.isViewOfType(child)) {
                    adapterByView.put(child, adapter);
                    break;
                }
            }
        }
    }

    @Override
    public void loadAd(final AdEventListener listener, Object... adRequestParams) {
        // match each request param with the child view whose renderer accepts it,
        // so that each step of the loading finds the params of its own view.
        final Map<View, Object> requestMap;
        // Null params end loading at once with onFinished; an empty array leaves the map empty, so
        // every child is reset and skipped.
        if (adRequestParams == null) {
            requestMap = null;
        } else {
            requestMap = new ArrayMap<>(adRequestParams.length);
            for (Object request : adRequestParams) {
                // A parameter goes to the first entry whose renderer accepts it. A second
                // parameter of the same type overwrites that same view's entry, and a parameter
                // that no renderer accepts is dropped.
                for (Map.Entry<View, BaseAdRenderer> entry : adapterByView.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isParamsOfType(request)) {
                        requestMap.put(entry.getKey(), request);
                        break;
                    }
                }
            }
        }
        loadAdAt(0, listener, requestMap);
    }

    protected void loadAdAt(final int index, final AdEventListener listener, final Map<View, Object> map) {
        // Past the last child, the caller gets onFinished.
        if (index >= getChildCount() || map == null) {
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        final View child = getChildAt(index);
        final Object params = map.get(child);
        final BaseAdRenderer renderer = adapterByView.get(child);
        // A child with a renderer but no parameters is still reset before moving on to the next
        // index.
        if (renderer == null || params == null) {
            if (renderer != null) {
                renderer.reset(child);
            }
            loadAdAt(index + 1, listener, map);
            return;
        }
        renderer.render(child, params, new AdEventListener() {
            @Override
            public void onLoaded(View view) {
                // Resetting the previous current view keeps one loaded child at a time.
                if (currentView != null && currentView != view) {
                    final BaseAdRenderer adapter = adapterByView.get(currentView);
                    if (adapter != null) {
                        adapter.reset(currentView);
                    }
                }
                currentView = view;
                if (listener != null) {
                    listener.onLoaded(view);
                }
            }

            @Override
            public void onError(View view, Throwable throwable) {
                // Errors and failures are only passed on; the chain moves to the next child only
                // through onFinished.
                Log.w(TAG, throwable);
                if (listener != null) {
                    listener.onError(view, throwable);
                }
            }

            @Override
            public void onFailed(View view, String error) {
                if (listener != null) {
                    listener.onFailed(view, error);
                }
            }

            @Override
            public void onOpened(View view) {
                if (currentView == view && listener != null) {
                    listener.onOpened(view);
                }
            }

            @Override
            public void onFinished() {
                // Example: if child 0 finishes without loading, it is reset and child 1 is tried;
                // if child 1 then loads, its onFinished ends the chain for the caller.
                if (child == currentView) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    renderer.reset(child);
                    loadAdAt(index + 1, listener, map);
                }
            }

            @Override
            public boolean shouldHandleUrl(String url) {
                // URLs from a child that is not current are refused without asking the caller.
                return (currentView == child && listener != null && listener.shouldHandleUrl(url));
            }
        });
    }

    @Override
    protected void onConfigurationChanged(final Configuration config) {
        // Each mapped renderer gets the new configuration together with its own view.
        for (Map.Entry<View, BaseAdRenderer> entry : adapterByView.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().onConfigurationChanged(entry.getKey(), config);
            }
        }
    }

}
