package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad type (the type only; none is delivered).
 */
public abstract class NativeAd {
}
