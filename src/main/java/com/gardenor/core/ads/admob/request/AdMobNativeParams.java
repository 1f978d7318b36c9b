package com.gardenor.core.ads.admob.request;

import com.google.android.gms.ads.formats.NativeAdOptions;

/**
 * Request params for AdMob native ads.
 */
public class AdMobNativeParams extends AdMobRequestParams {

    /**
     * Options for the native ad, kept beside the inherited unit id and request.
     */
    private NativeAdOptions mNativeAdOptions;

}
