/*
 * Renders AppNexus banner ads into a BannerAdView from AppNexusParams and forwards ad events to an
 * AdEventListener. Two fixed flags are set through the constructor and applied to every view on
 * render: opening the native browser and expanding to fit the screen width. render() sets the
 * placement, size and keywords, then installs a listener that posts each callback to the main
 * thread. Finally it shows the view and starts the load on the main thread. reset() hides the view
 * and clears the listener.
 */
package com.gardenor.core.ads.appnexus.view;

import android.view.View;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.ResultCode;
import com.gardenor.core.ads.appnexus.error.AppNexusException;
import com.gardenor.core.ads.appnexus.request.AppNexusParams;
import com.gardenor.core.ads.base.AdEventListener;
import com.gardenor.core.ads.base.BaseAdRenderer;
import com.gardenor.util.thread.MainThreadRunner;

import java.util.Map;

public class AppNexusRenderer extends BaseAdRenderer<BannerAdView, AppNexusParams> {

    /**
     * Applied to each view in render, so a single renderer gives the same click behaviour to every
     * banner.
     */
    private boolean mOpenNativeBrowser;
    private boolean mExpandsToFitScreenWidth;

    public AppNexusRenderer(boolean openNativeBrowser, boolean expandsToFitScreenWidth) {
        super(BannerAdView.class, AppNexusParams.class);
        mOpenNativeBrowser = openNativeBrowser;
        mExpandsToFitScreenWidth = expandsToFitScreenWidth;
    }

    public AppNexusRenderer() {
        // By default, clicks open in the native browser and banners widen to fit the screen.
        this(true, true);
    }

    @Override
    public void render(final BannerAdView view, final AppNexusParams params, final AdEventListener listener) {
        view.setPlacementID(params.getPlacementId());
        view.setAdSize(params.getAdWidth(), params.getAdHeight());
        view.setOpensNativeBrowser(mOpenNativeBrowser);
        view.setExpandsToFitScreenWidth(mExpandsToFitScreenWidth);
        // A null keyword map adds no keywords. Otherwise, every map entry becomes one custom
        // keyword on the view.
        if (params.getCustomKeywords() != null)
            for (Map.Entry<String, String> entry : params.getCustomKeywords().entrySet())
                view.addCustomKeywords(entry.getKey(), entry.getValue());
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onLoaded(view);
                    }
                });
            }

            @Override
            public void onAdRequestFailed(AdView adView, final ResultCode code) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request hides the banner, so no empty slot is left showing.
                        view.setVisibility(View.GONE);
                        if (listener != null) {
                            // UNABLE_TO_FILL counts as an empty result and is not an error.
                            // onFinished is still sent after any onError.
                            if (code != ResultCode.UNABLE_TO_FILL)
                                listener.onError(view, new AppNexusException(code));
                            listener.onFinished();
                        }
                    }
                });
            }

            // Expand and collapse events are not forwarded to the listener.
            @Override
            public void onAdExpanded(AdView adView) {
                // nothing to do
            }

            @Override
            public void onAdCollapsed(AdView adView) {
                // nothing to do
            }

            @Override
            public void onAdClicked(AdView adView) {
                // A click is reported through onOpened, the same callback the AdMob renderer uses
                // when its ad opens.
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onOpened(view);
                    }
                });
            }
        });
        // Showing the view and calling loadAd are posted to the main thread, after the listener is
        // installed.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                view.loadAd();
            }
        });
    }

    @Override
    public void reset(BannerAdView view) {
        super.reset(view);
        // Removes the listener after the base reset hides the view, so no later callbacks reach
        // the old AdEventListener.
        view.setAdListener(null);
    }

}
