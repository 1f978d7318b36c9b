package com.gardenor.util.apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Log;

import com.gardenor.util.device.DeviceUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class AppsUtil {
    private static final String TAG = "AppsUtil";

    //Market intent URI and its web version (used if no app handles the market one).
    private static final Uri MARKET_URI = Uri.parse("market://details");
    private static final Uri MARKET_WEB_URI = Uri.parse("https://play.google.com/store/apps/details");

    //Names of the URL params of the above URIs.
    private static final String PACKAGE_NAME_PARAM = "id";
    private static final String REFERRER_PARAM = "referrer";

    /**
     * Referrer tracking params for Google Play URIs.
     */
    public static class UtmParams {
        private String mSource;
        private String mMedium;
        private String mContent;
        private String mCampaign;

        /**
         *
         * @return String building the URL-escaped query "utm_source=X&utm_medium=Y&utm_content=Z&utm_campaign=A"
         */
        public String buildQueryString() {
            // Stays null only if UTF-8 encoding throws. With no fields set, the result is an empty
            // string instead.
            String query = null;
            try {
                List<String> params = new ArrayList<>();
                if (!TextUtils.isEmpty(mSource)) {
                    params.add("utm_source=" + URLEncoder.encode(mSource, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mMedium)) {
                    params.add("utm_medium=" + URLEncoder.encode(mMedium, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mContent)) {
                    params.add("utm_content=" + URLEncoder.encode(mContent, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mCampaign)) {
                    params.add("utm_campaign=" + URLEncoder.encode(mCampaign, "UTF-8"));
                }
                // Example: source "a b" and campaign "x" give "utm_source=a+b&utm_campaign=x".
                // Empty fields are left out.
                query = TextUtils.join("&", params);
            } catch (UnsupportedEncodingException ignored) {}
            return query;
        }
    }

    /**
     * Opens the Play Store with the given package name.
     *
     * @param context Context to launch the intent from and fetch market URI.
     * @param pkgName The package name of the application to open on the store.
     */

    public static void openPlayStore(final Context context, final String pkgName) {
        openPlayStoreWithTracking(context, pkgName, null);
    }


    /**
     * Opens the Play Store with the given package name, with the given referrer tracking params.
     *
     * @param context Context to launch the intent from and fetch market URI.
     * @param pkgName The package name of the application to open on the store.
     * @param referrerParams The referrer tracking params, or null if none.
     */

    public static void openPlayStoreWithTracking(final Context context, final String pkgName,
                                                 final UtmParams referrerParams) {
        try {
            launchMarketIntent(context, pkgName, referrerParams, MARKET_URI);
        } catch (ActivityNotFoundException e) {
            // If no app handles the web URI either, this second call throws
            // ActivityNotFoundException to the caller.
            launchMarketIntent(context, pkgName, referrerParams, MARKET_WEB_URI);
        }
    }

    /**
     * Fills the market intent with the given data and launches it.
     *
     * @param context Context to launch the intent with.
     * @param pkgName Package name of the package.
     * @param referrerParams Referrer tracking params, or null.
     * @param marketUri The URI to use in the IntentAction.
     */
    private static void launchMarketIntent(final Context context, final String pkgName, final UtmParams referrerParams,
                                           final Uri marketUri) {

        // appendQueryParameter encodes each value, so the already-escaped referrer query is
        // encoded again as one value, e.g. "=" becomes "%3D".
        Uri.Builder builder = marketUri.buildUpon().appendQueryParameter(PACKAGE_NAME_PARAM, pkgName);
        if (referrerParams != null) {
            String referrerQuery = referrerParams.buildQueryString();
            if (referrerQuery != null) {
                // Only a null query is skipped, so an empty referrer parameter is still appended.
                builder.appendQueryParameter(REFERRER_PARAM, referrerQuery);
            }
        }

        context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * Shortcut for PackageManager.getPackageInfo() on the current app, with no flags.
     *
     * @param context Context from which to get the current app's package and info.
     * @return {@link PackageInfo} of the application, or empty info if package is not found.
     */

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pkgInfo;
        try {
            final PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // The empty PackageInfo has null fields, so getVersionName returns null in this case.
            pkgInfo = new PackageInfo();
        }
        return pkgInfo;
    }

    /**
     * Chooses the mounted external cache dir with the biggest capacity. If there is none, defaults to the
     * internal cache dir if asked to.
     *
     * @return The chosen cache dir, the internal cache dir if none and asked, or null.
     */

    public static File getBestCacheDir(Context context, boolean useInternalOtherwise) {
        File bestCache = null;
        // Starting at Long.MIN_VALUE lets the first mounted directory win whatever capacity it
        // reports.
        long maxSpace = Long.MIN_VALUE;

        File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (cacheDirs != null) {
            for (File dir : cacheDirs) {
                // Entries can be null for storage that is not currently available.
                if (dir != null) {
                    try {
                        String state = EnvironmentCompat.getStorageState(dir);
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            long capacity = DeviceUtils.getStorageCapacity(dir);
                            if (capacity > maxSpace) {
                                bestCache = dir;
                                maxSpace = capacity;
                            }
                        }
                    } catch (Exception e) {
                        // A directory that fails to be analyzed is skipped, and the others are
                        // still considered.
                        Log.e(TAG, "Unable to analyze cache dir " + dir.getName(), e);
                    }
                }
            }
        }

        // Returns null when no external directory is mounted and the internal fallback was not
        // requested.
        if (bestCache == null && useInternalOtherwise) {
            bestCache = context.getCacheDir();
        }

        return bestCache;
    }

    public static String getAppLabel(Context context) {
        // The label is read through its resource id, so it must be declared as a string resource.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }


}
