/*
 * Configures an activity window's content transitions on Lollipop and later. Shared elements use a
 * bounds-and-image transform, and ordinary enter and exit use a fade; each is inflated from
 * resources by an overridable factory method. When the activity was launched with the shared
 * element extra, the enter transition is postponed until SharedElementHelper's binder resumes it
 * once the bound view is laid out. resetTransitionState clears that extra.
 */
package com.gardenor.core.transition;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Window;

import com.gardenor.core.R;
import com.gardenor.core.transition.shared.SharedElementHelper;

public class TransitionDelegate {
    public void applyTransitions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature must be called before the window's content is set, which is why the
            // caller runs this ahead of super.onCreate.
            activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            activity.getWindow().setAllowEnterTransitionOverlap(true);

            // If created by shared element
            if(SharedElementHelper.hasSharedElementExtra(activity)) {
                // The enter transition waits until a binder has named and laid out the target view
                // and then calls startPostponedEnterTransition.
                activity.postponeEnterTransition();
            }

            activity.getWindow().setSharedElementEnterTransition(createSharedElementEnter(activity));
            activity.getWindow().setSharedElementExitTransition(createSharedElementExit(activity));
            activity.getWindow().setEnterTransition(createEnterTransition(activity));
            activity.getWindow().setExitTransition(createExitTransition(activity));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Transition createSharedElementEnter(Context context) {
        return TransitionInflater.from(context).inflateTransition(R.transition.easy_change_bounds_and_image_transform);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Transition createSharedElementExit(Context context) {
        return TransitionInflater.from(context).inflateTransition(R.transition.easy_change_bounds_and_image_transform);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Transition createEnterTransition(Context context) {
        return TransitionInflater.from(context).inflateTransition(R.transition.easy_fade);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Transition createExitTransition(Context context) {
        return TransitionInflater.from(context).inflateTransition(R.transition.easy_fade);
    }

    public void resetTransitionState(Activity activity) {
        SharedElementHelper.clearSharedElementExtra(activity);
    }
}
