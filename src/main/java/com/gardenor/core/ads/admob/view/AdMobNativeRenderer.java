/*
 * Pairs NativeAd with AdMobNativeParams through TypedClassHolder, passing the params class up to
 * the superclass. It holds a Context for native ad work.
 */
package com.gardenor.core.ads.admob.view;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.gardenor.core.ads.admob.request.AdMobNativeParams;
import com.gardenor.core.ads.typed.TypedClassHolder;

public class AdMobNativeRenderer extends TypedClassHolder<NativeAd, AdMobNativeParams> {

    private Context mAppContext;

    public AdMobNativeRenderer(Context context) {
        super(AdMobNativeParams.class);
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held by the renderer.
        mAppContext = context.getApplicationContext();
    }

}
