/*
 * Renders AdMob banner ads into an AdView using AdMobRequestParams and reports their events to an
 * AdEventListener. render() sets the ad unit id if it is missing, then installs an AdListener.
 * Each AdListener callback reposts its work to the main thread. The view is then shown and the ad
 * load is started on the main thread. reset() hides the view, removes the listener, and reinserts
 * the view at the same place in its parent.
 */
package com.gardenor.core.ads.admob.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gardenor.core.ads.admob.error.AdMobException;
import com.gardenor.core.ads.admob.request.AdMobRequestParams;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.base.BaseAdRenderer;
import com.gardenor.util.thread.MainThreadRunner;

public class AdMobRenderer extends BaseAdRenderer<AdView, AdMobRequestParams> {

    /**
     * One shared renderer. It holds no per-view state, so the same instance can serve many views.
     */
    public static final AdMobRenderer instance = new AdMobRenderer();

    protected AdMobRenderer() {
        super(AdView.class, AdMobRequestParams.class);
    }

    @Override
    public void render(final AdView view, final AdMobRequestParams params, final AdEventListener listener) {
        // An id already set on the view, for example from a layout, takes priority. The id from
        // params is only used when the view has none.
        if (view.getAdUnitId() == null && params.getAdUnitId() != null)
            view.setAdUnitId(params.getAdUnitId());
        view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load hides the view, so no empty banner takes up space.
                        view.setVisibility(View.GONE);
                        if (listener != null) {
                            // No-fill is treated as an ordinary empty result and is not reported
                            // as an error. onFinished is still called for it.
                            if (errorCode != AdRequest.ERROR_CODE_NO_FILL)
                                listener.onError(view, new AdMobException(errorCode));
                            // In this listener, onFinished is only sent on failure, after any
                            // onError.
                            listener.onFinished();
                        }
                    }
                });
            }

            @Override
            public void onAdOpened() {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onOpened(view);
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onLoaded(view);
                    }
                });
            }
        });
        // Showing the view and calling loadAd are posted together, so both happen on the main
        // thread after the listener is in place.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                view.loadAd(params.getAdRequest());
            }
        });
    }

    @Override
    public void reset(AdView view) {
        super.reset(view);
        view.setAdListener(null);
        // Detach the view and attach it again at the same position in its parent.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            int viewIndex = viewGroup.indexOfChild(view);
            if (viewIndex >= 0) {
                // Removing the view and adding it back at the same index keeps its position among
                // its siblings. When the view has no ViewGroup parent, or its index is -1, nothing
                // is moved.
                viewGroup.removeViewAt(viewIndex);
                viewGroup.addView(view, viewIndex);
            }
        }
    }

}
