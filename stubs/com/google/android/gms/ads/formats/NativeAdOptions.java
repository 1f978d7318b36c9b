package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad options (the type only).
 */
public final class NativeAdOptions {
}
