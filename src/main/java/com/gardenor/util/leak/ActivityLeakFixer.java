package com.gardenor.util.leak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gardenor.util.apps.ActivityCallbacksBase;
import com.gardenor.util.iterators.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fixes memory leaks on Android versions where they're known to happen for root application
 * activities only.
 * <p/>
 * Registered via {@link Application#registerActivityLifecycleCallbacks} API after calling {@link
 * #install(Application)}.
 */
@SuppressWarnings("unused")
public final class ActivityLeakFixer extends ActivityCallbacksBase {

    /**
     * Root package prefixes to watch; when empty, no activity is watched.
     */
    private Set<String> packageNames;

    public ActivityLeakFixer(Set<String> packageNames) {
        this.packageNames = packageNames;
    }

    /**
     * Installs leak fixes in the given application, watching the activities of the application's
     * own package.
     */
    @SuppressLint("NewApi")
    public static void install(Application application) {
        // Only activities under the application's own package name are watched.
        install(application, Collections.singleton(application.getPackageName()));
    }

    /**
     * Installs leak fixes in the given application for the given whitelist of module namespaces.
     *
     * @param packageNames list of root package names of the modules whose activities should be
     *                     watched for leaks.
     */
    @SuppressLint("NewApi")
    public static void install(Application application, Collection<String> packageNames) {
        // These three run once, at install time, with the application context, before any watched
        // activity exists.
        LeakUtil.clearUserManagerCache(application);
        LeakUtil.clearClipboardManager(application);
        LeakUtil.releaseMediaScanner(application);
        Set<String> packages =
            packageNames == null ? Collections.<String>emptySet() : new HashSet<>(packageNames);
        application.registerActivityLifecycleCallbacks(new ActivityLeakFixer(packages));
    }

    private boolean isWatchedActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!Iterables.isEmpty(packageNames)) {
            String activityPackageName = activity.getClass().getPackage().getName();
            if (activityPackageName == null) {
                return false;
            }
            for (String packageName : packageNames) {
                // Plain prefix match, so "com.foo" also matches classes in "com.foobar".
                if (activityPackageName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isWatchedActivity(activity)) {
            // The focus listener has to be in place from creation to follow every focus change.
            LeakUtil.fixInputMethodLeak(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isWatchedActivity(activity)) {
            // Cache cleanups run when each watched activity goes away.
            LeakUtil.clearTextLineCache();
            LeakUtil.clearActivityChooserModels(activity);
            LeakUtil.clearBubblePopupHelper();
        }
    }
}
