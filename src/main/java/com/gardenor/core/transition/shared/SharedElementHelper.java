/*
 * Links shared element transitions to an intent extra that holds a unique id; a nonzero id marks
 * an activity started through a shared element transition. Binders from createBinder append that
 * id to each view's base transition name. On Lollipop and later they also resume the postponed
 * enter transition once the bound view is laid out, and on older versions the binder does nothing.
 * Clearing the extra sets it to 0, which every check here treats the same as absent.
 */
package com.gardenor.core.transition.shared;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import com.gardenor.core.transition.name.TransitionName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharedElementHelper {
    private static final String ARG_UNIQUE_ID_TRANSITION = "arg_unique_id_transition";

    public static TransitionNameBinder createBinder(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopTransitionNameBinder(activity);
        } else {
            return new NoOpTransitionNameBinder();
        }
    }

    public static boolean hasSharedElementExtra(Activity activity) {
        // The default 0 doubles as "no id", so an extra explicitly stored as 0 counts as absent.
        return activity.getIntent().getIntExtra(ARG_UNIQUE_ID_TRANSITION, 0) != 0;
    }

    public static void clearSharedElementExtra(Activity activity) {
        activity.getIntent().putExtra(ARG_UNIQUE_ID_TRANSITION, 0);
    }

    public static abstract class TransitionNameBinder {
        public abstract TransitionNameBinder bindTransitionName(View view, TransitionName transitionName);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class LollipopTransitionNameBinder extends TransitionNameBinder {
        final WeakReference<Activity> activityRef;
        final List<Pair<View, String>> transitionNames = new ArrayList<>();

        public LollipopTransitionNameBinder(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void applyTransitionName(View view, TransitionName transitionName, int uniqueId) {
            // For example, the base name "photo" with id 42 becomes "photo42", so names differ
            // between launches whenever their ids differ.
            view.setTransitionName(transitionName.getName() + uniqueId);
        }

        @Override
        public TransitionNameBinder bindTransitionName(final View view, TransitionName transitionName) {
            Activity activity = activityRef.get();
            if (activity != null) {
                int uniqueId = activity.getIntent().getIntExtra(ARG_UNIQUE_ID_TRANSITION, 0);
                // Without an id, no name is set and nothing is resumed; applyTransitions did not
                // postpone in that case either.
                if (uniqueId != 0) {
                    applyTransitionName(view, transitionName, uniqueId);
                    waitForLayout(view);
                }
            }
            // The binder returns itself so that several bindTransitionName calls can be chained.
            return this;
        }

        private void waitForLayout(final View view) {
            // A view that is already laid out resumes the transition at once; otherwise the first
            // pre-draw pass after layout resumes it.
            if (view.isLaidOut()) {
                startPostponed();
            } else {
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so that it fires only once.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponed();
                        return true;
                    }
                });
            }
        }

        public void startPostponed() {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.startPostponedEnterTransition();
            }
        }
    }

    private static class NoOpTransitionNameBinder extends TransitionNameBinder {
        @Override
        public TransitionNameBinder bindTransitionName(View view, TransitionName transitionName) {
            return this;
        }
    }
}
