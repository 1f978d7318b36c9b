/*
 * Renders Smart banner ads into a SASBannerView and sizes the view from the loaded ad's
 * dimensions. render attaches an OpenListener to EasySASBannerView instances, sets the location,
 * then asks SmartQueriesManager to load the ad. The load handler works on the view's UI thread: it
 * sets the height from the banner width and the ad's aspect ratio, shows the view and notifies the
 * AdEventListener, or hides the view on failure. onConfigurationChanged recomputes the height for
 * the current ad element, and reset clears the SDK view before the base class reset.
 */
package com.gardenor.core.ads.smart.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.gardenor.core.R;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.base.BaseAdRenderer;
import com.gardenor.core.ads.smart.callbacks.OpenListener;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.smart.requests.SmartQueriesManager;
import com.gardenor.core.ads.smart.views.EasySASBannerView;
import com.gardenor.util.display.DisplayUtil;
import com.gardenor.util.thread.MainThreadRunner;
import com.gardenor.util.view.ViewSizer;

public class SmartBannerAdapter extends BaseAdRenderer<SASBannerView, EasySmartArgs> {

    private static final String TAG = "SmartBannerAdapter";
    /**
     * Serves two roles: the "no fixed width" marker for mBannerWidth and the "no usable size"
     * result of getAspectRatio.
     */
    private static final int NO_RATIO = -1;

    private Context mAppContext;
    /**
     * Fixed banner width, or NO_RATIO to use DisplayUtil's screen width each time a height is
     * computed.
     */
    private int mBannerWidth;

    public SmartBannerAdapter(Context context) {
        this(context, NO_RATIO);
    }

    public SmartBannerAdapter(Context context, int adWidth) {
        super(SASBannerView.class, EasySmartArgs.class);
        mAppContext = context.getApplicationContext();
        mBannerWidth = adWidth;
    }

    /**
     * Returns the creative's width/height for the current orientation. It falls back to the other
     * orientation only when both dimensions are 0. A null element, or a size with either side 0,
     * yields NO_RATIO; for example, portrait 320x50 gives 6.4.
     */
    private double getAspectRatio(SASAdElement adElement) {
        double aspectRatio = NO_RATIO;
        if (adElement != null) {
            boolean isLandscape = mAppContext.getResources().getBoolean(R.bool.easy_is_landscape);
            int width, height;
            if (isLandscape) {
                width = adElement.getLandscapeWidth();
                height = adElement.getLandscapeHeight();
                if (width == 0 && height == 0) {
                    width = adElement.getPortraitWidth();
                    height = adElement.getPortraitHeight();
                }
            } else {
                width = adElement.getPortraitWidth();
                height = adElement.getPortraitHeight();
                if (width == 0 && height == 0) {
                    width = adElement.getLandscapeWidth();
                    height = adElement.getLandscapeHeight();
                }
            }
            // A one-sided size such as 320x0 is rejected even after the fallback, so the caller
            // gets NO_RATIO.
            if (width != 0 && height != 0) {
                // Multiplying by 1. forces floating-point division; integer division would turn
                // 320/50 into 6.
                aspectRatio = width * 1. / height;
            }
        }
        return aspectRatio;
    }

    /**
     * Returns the height that keeps the ad's ratio at the given width, truncated to int. With no
     * positive ratio it returns WRAP_CONTENT so the view sizes itself. For example, width 1080 and
     * a 320x50 ad give 1080 / 6.4 = 168.75, returned as 168.
     */
    private int computeHeight(SASAdElement adElement, int width) {
        if (width == NO_RATIO) {
            width = DisplayUtil.getScreenWidth(mAppContext);
        }
        final int adHeight;
        // Calculate correct ad height
        double aspectRatio = getAspectRatio(adElement);
        if (aspectRatio > 0) {
            adHeight = (int) (width / aspectRatio);
        } else {
            adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return adHeight;
    }

    @Override
    public void render(final SASBannerView view, EasySmartArgs args, final AdEventListener listener) {
        // Only EasySASBannerView takes an open listener; a plain SASBannerView loads without URL
        // hooks.
        if (view instanceof EasySASBannerView) {
            ((EasySASBannerView) view).setOnOpenListener(new OpenListener() {
                @Override
                public boolean shouldOpen(String url) {
                    return listener != null && listener.shouldHandleUrl(url);
                }

                @Override
                public void onOpened(String url) {
                    if (listener != null) {
                        listener.onFailed(view, url);
                    }
                }

                @Override
                public void onClosed(String url) {
                    if (listener != null) {
                        listener.onOpened(view);
                    }
                }
            });
        }
        view.setLocation(args.getLocation());
        // Both handler paths go through the view's executeOnUIThread before touching the view.
        SmartQueriesManager.getInstance().loadAdView(view, args, new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(final SASAdElement adElement) {
                view.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int bannerWidth = mBannerWidth == NO_RATIO ? DisplayUtil.getScreenWidth(mAppContext) : mBannerWidth;
                            int bannerHeight = computeHeight(adElement, bannerWidth);
                            // The size can only be computed once the ad element is loaded
                            ViewSizer.setHeight(view, bannerHeight);
                            view.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onLoaded(view);
                            }
                        } catch (Exception e) {
                            adLoadingFailed(e);
                        }
                    }
                });
            }

            @Override
            public void adLoadingFailed(final Exception e) {
                view.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        if (listener != null) {
                            // Having no ad to deliver is not reported as an error, but onFinished
                            // still runs. onFinished is called only on this failure path, never
                            // after onLoaded.
                            if (!SASNoAdToDeliverException.class.isInstance(e)) {
                                listener.onError(view, e);
                            }
                            listener.onFinished();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void reset(SASBannerView smartBannerView) {
        // SDK reset exceptions are logged and swallowed so that super.reset always runs.
        try {
            smartBannerView.reset();
        } catch (Exception e) {
            Log.w(TAG, "Unable to close properly banner view", e);
        }
        super.reset(smartBannerView);
    }

    @Override
    public void onConfigurationChanged(final SASBannerView view, Configuration newConfig) {
        SASAdElement element = view.getCurrentAdElement();
        // There is nothing to resize until an ad element has loaded.
        if (element != null) {
            int width = mBannerWidth == NO_RATIO ? DisplayUtil.getScreenWidth(mAppContext) : mBannerWidth;
            // The height is computed on the calling thread; only the layout change is posted to
            // the main thread.
            final int height = computeHeight(view.getCurrentAdElement(), width);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    ViewSizer.setHeight(view, height);
                }
            });
        }
    }
}
